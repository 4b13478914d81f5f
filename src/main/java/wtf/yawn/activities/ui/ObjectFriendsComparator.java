/*
 * Orders a mixed list of UserSimple objects and Strings: two users compare through
 * UserSimple.compareTo, a user always comes before a String, and two Strings compare as equal. Any
 * other type or null also returns 0. For example, compare(user, "A") is -1 and compare("A", user)
 * is 1.
 */
package wtf.yawn.activities.ui;

import java.util.Comparator;

import wtf.yawn.api.retro.UserSimple;

public class ObjectFriendsComparator implements Comparator<Object> {

    @Override
    public int compare(Object left, Object right) {
        UserSimple userLeft = (left instanceof UserSimple ? (UserSimple) left : null);
        UserSimple userRight = (right instanceof UserSimple ? (UserSimple) right : null);
        String nameLeft = (left instanceof String ? (String) left : null);
        String nameRight = (right instanceof String ? (String) right : null);

        if (nameLeft != null && nameRight != null) return 0;
        if (userLeft != null && userRight != null)
            return userLeft.compareTo(userRight);
        if (userLeft != null && nameRight != null)
            return -1;
        if (userRight != null && nameLeft != null)
            return 1;

        return 0;
    }

}

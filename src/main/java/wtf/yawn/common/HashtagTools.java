package wtf.yawn.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.greenfrvr.hashtagview.HashtagView;

import wtf.yawn.R;
import wtf.yawn.api.Hashtag;

/**
 * Text transforms for HashtagView.
 */
public class HashtagTools {

    /**
     * Every tag looks selected: "#" + tag in the primary colour on a white background, whether
     * it is selected or not. For example, the tag "Praga" shows as "#Praga".
     */
    public static HashtagView.DataStateTransform<Hashtag> getHashtagTransformerAllSelectedWhiteBackground(Context context) {
        final int textColor = ContextCompat.getColor(context, R.color.colorPrimary);
        return new HashtagView.DataStateTransform<Hashtag>() {
            @Override
            public CharSequence prepare(Hashtag item) {
                SpannableString text = new SpannableString("#" + item.getTag());
                text.setSpan(new BackgroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return text;
            }

            @Override
            public CharSequence prepareSelected(Hashtag item) {
                return prepare(item);
            }
        };
    }
}

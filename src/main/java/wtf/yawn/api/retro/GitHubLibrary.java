/*
 * Describes a third-party library by author, name and address, and supplies a fixed catalogue of
 * them. getAllLibraries builds each entry through the nested GitHubLibraryBuilder, whose chained
 * setters collect the values and whose createGitHubLibrary passes them to the public constructor.
 * Nothing is cached or shared: every call assembles a new list of new objects.
 */
package wtf.yawn.api.retro;

import java.util.ArrayList;
import java.util.List;

public class GitHubLibrary {
    /**
     * Public mutable fields, so any holder of an instance can change them after construction.
     */
    public String author;
    public String libraryName;
    public String url;

    /**
     * Stores the arguments as given, with no null or format checks.
     */
    public GitHubLibrary(String author, String libraryName, String url) {
        this.author = author;
        this.libraryName = libraryName;
        this.url = url;
    }

    /**
     * Returns a new ArrayList of 17 entries in the order they are added here, so a caller may sort
     * or edit it without affecting later calls.
     */
    public static List<GitHubLibrary> getAllLibraries() {
        List<GitHubLibrary> allLibraries = new ArrayList<>();

        // Each entry uses its own builder, so no value carries over from one entry to the next.
        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("tajchert")
                .setLibraryName("WaitingDots")
                .setUrl("https://github.com/tajchert/WaitingDots")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("tajchert")
                .setLibraryName("Houston")
                .setUrl("https://github.com/tajchert/Houston")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("tajchert")
                .setLibraryName("nammu")
                .setUrl("https://github.com/tajchert/Nammu")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("reactivex")
                .setLibraryName("rxjava")
                .setUrl("https://github.com/ReactiveX/RxJava")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("jakewharton")
                .setLibraryName("butterknife")
                .setUrl("https://github.com/JakeWharton/butterknife")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("greenrobot")
                .setLibraryName("eventbus")
                .setUrl("https://github.com/greenrobot/EventBus")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("hdodenhof")
                .setLibraryName("circleimageview")
                .setUrl("https://github.com/hdodenhof/CircleImageView")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("clans")
                .setLibraryName("FloatingActionButton")
                .setUrl("https://github.com/Clans/FloatingActionButton")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("square")
                .setLibraryName("okhttp")
                .setUrl("https://github.com/square/okhttp")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("square")
                .setLibraryName("retrofit")
                .setUrl("https://github.com/square/retrofit\n")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("square")
                .setLibraryName("picasso")
                .setUrl("https://github.com/square/picasso\n")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("greenfrvr")
                .setLibraryName("hashtag-view")
                .setUrl("https://github.com/greenfrvr/hashtag-view\n")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("aNNiMON")
                .setLibraryName("Lightweight-Stream-API")
                .setUrl("https://github.com/aNNiMON/Lightweight-Stream-API")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("PaoloRotolo")
                .setLibraryName("AppIntro")
                .setUrl("https://github.com/paolorotolo/AppIntro\n")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("johncarl81")
                .setLibraryName("parceler")
                .setUrl("https://github.com/johncarl81/parceler\n")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("chrisjenx")
                .setLibraryName("Calligraphy")
                .setUrl("https://github.com/chrisjenx/Calligraphy\n")
                .createGitHubLibrary());

        allLibraries.add(new GitHubLibraryBuilder()
                .setAuthor("googlemaps")
                .setLibraryName("android-maps-utils")
                .setUrl("https://github.com/googlemaps/android-maps-utils\n")
                .createGitHubLibrary());

        // The list is mutable and belongs to the caller.
        return allLibraries;
    }

    /**
     * Fluent builder whose fields start as null; each setter overwrites its field and returns the
     * same builder so the calls can be chained.
     */
    public static class GitHubLibraryBuilder {
        private String author;
        private String libraryName;
        private String url;

        /**
         * Calling a setter twice keeps only the last value.
         */
        public GitHubLibraryBuilder setAuthor(String author) {
            this.author = author;
            return this;
        }

        public GitHubLibraryBuilder setLibraryName(String libraryName) {
            this.libraryName = libraryName;
            return this;
        }

        public GitHubLibraryBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Can be called more than once, each time yielding a new GitHubLibrary from the current
         * values; a setter never called leaves that field null.
         */
        public GitHubLibrary createGitHubLibrary() {
            return new GitHubLibrary(this.author, this.libraryName, this.url);
        }
    }
}

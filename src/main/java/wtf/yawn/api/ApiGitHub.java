/*
 * Retrofit call that fetches one repository's details as a GitHubLibrary, given author and library
 * names.
 */
package wtf.yawn.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import wtf.yawn.api.retro.GitHubLibrary;

public interface ApiGitHub {
    @GET("repos/{author}/{library}")
    Call<GitHubLibrary> getLibrary(@Path("author") String author, @Path("library") String library);
}

/*
 * Calls the server API synchronously through MscHttp.requestSync and checks the parsed answers,
 * with no screen involved. call() takes the object keyed by the API name out of the response body;
 * its error field is 0 on success. The second test chains calls that share UserSession: login
 * stores the user that later requests carry, and logout makes the same favourite call fail.
 */
package com.valdadex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.recipe.RecipeTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The app's HTTP path (MscHttp, HttpRequests with the msc.server setting) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MscHttpServerTest extends RecipeTestBase {
    /** Sends one API call the way the app does and returns its {"error","msg","data"} object. */
    private static JSONObject call(String api, HashMap<String, Object> params) {
        // The body is a JSON object keyed by API name, so the answer for this call is read from
        // that key.
        String body = MscHttp.requestSync(RuntimeEnvironment.getApplication(), api, params);
        return JSON.parseObject(body).getJSONObject(api);
    }

    @Test
    public void videoRecipeListComesFromTheServer() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "video");
        params.put("pageindex", 1);
        JSONObject answer = call("recipe_getRecipeList", params);

        assertEquals(0, answer.getIntValue("error"));
        List<RecipeListModle> list = JSON.parseArray(answer.getString("data"), RecipeListModle.class);
        // The video list holds two recipes; each r4 must parse to a positive integer, and
        // Integer.parseInt throws on a non-numeric value, which fails the test.
        assertEquals(2, list.size());
        assertEquals("手工馒头", list.get(0).title);
        for (RecipeListModle r : list) assertTrue(Integer.parseInt(r.r4) > 0);
        // Cover URLs start with the server's own base URL followed by /img/.
        assertTrue(list.get(0).cover.startsWith(server.url() + "/img/"));
    }

    @Test
    public void loginThenFavouriteShowsInTheFavouriteList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", "汤羹达人");
        params.put("password", "wrong");
        // A wrong password is answered with error -2, not with an exception.
        assertEquals(-2, call("user_userLogin", params).getIntValue("error"));

        params.put("password", "secret3");
        JSONObject login = call("user_userLogin", params);
        // This login is what makes the following calls carry uid 3; without it the favourite call
        // would get -1, as it does after logout.
        UserSession.login(JSON.parseObject(login.getString("data"), UserInfoModle.class));
        assertEquals("3", UserSession.getUid());

        HashMap<String, Object> fav = new HashMap<>();
        fav.put("id", "104");
        assertEquals(0, call("recipe_recipeFavById", fav).getIntValue("error"));

        HashMap<String, Object> list = new HashMap<>();
        list.put("uid", "3");
        list.put("pageindex", 1);
        list.put("pagesize", 20);
        List<RecipeListModle> favs = JSON.parseArray(call("fav_getUserFavRecipeList", list).getString("data"), RecipeListModle.class);
        assertEquals("104", favs.get(0).id);
        // isfav "1" marks recipe 104 as a favourite of the listed user.
        assertEquals("1", favs.get(0).isfav);

        UserSession.logout();
        // Once logged out, the same favourite request is answered with -1.
        assertEquals(-1, call("recipe_recipeFavById", fav).getIntValue("error"));
    }
}

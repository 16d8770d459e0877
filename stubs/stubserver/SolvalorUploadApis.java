// Stand-in for the app's backend (not available): the middle screens' (com.solvalor) recipe upload
// and drafts, answered by UploadApis' draft logic, and their mofang topics, health articles,
// blogs and ingredient pages, from the Store in the field names of com.solvalor.bean.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SolvalorUploadApis {

    public static void register(StubServer s) {
        s.apis.put("recipe_uploadRecipeBySubject", UploadApis::createNamed);
        s.apis.put("recipe_mEditRecipeField", UploadApis::editField);
        s.apis.put("recipe_savedrafts", c -> UploadApis.draft(c).getString("id"));
        s.apis.put("recipe_delClientDraftRecipe", UploadApis::deleteDraft);
        s.apis.put("recipe_editClientRecipeCoverImage", UploadApis::addPhoto);
        s.apis.put("recipe_addClientRecipeStepsById", c -> UploadApis.step(step(c), null));
        s.apis.put("recipe_editClientRecipeStepsById", c -> UploadApis.step(step(c), c.s("stepid")) != null);
        s.apis.put("recipe_recipeStepsManageSort", c -> {
            JSONArray delete = c.params.getJSONArray("delete");
            if (delete != null) for (int i = 0; i < delete.size(); i++) delete.set(i, delete.getString(i));
            return UploadApis.sortSteps(c);
        });
        s.apis.put("recipe_SubmitAuditRecipe", c -> {
            c.params.put("eventid", c.s("activityid"));
            return UploadApis.submit(c);
        });
        s.apis.put("event_getRecipeActivityList", c -> {
            c.params.put("type", "recipe");
            return PaiApis.doingEvents(c);
        });
        s.apis.put("recipe_getUnableRecipeCount", c -> String.valueOf(ownRecipes(c, "-2").size()));
        s.apis.put("recipe_getUserRecipeListOS", SolvalorUploadApis::userRecipes);
    }

    /** The step's text "note" and position "idx" under the names UploadApis.step reads. */
    static Call step(Call c) {
        c.params.put("stepnote", c.s("note"));
        return c;
    }

    /** The signed-in user's recipes in one state, newest first. */
    static List<JSONObject> ownRecipes(Call c, String state) throws Api.ApiError {
        String uid = c.login().getString("uid");
        List<JSONObject> rows = c.store.where("recipes", r -> uid.equals(r.getString("uid")) && state.equals(r.getString("state")));
        rows.sort(Store.NEWEST);
        return rows;
    }

    /** A page of uid's recipes in "state" (1 published, anyone's; 0, -1, -2 only one's own), newest first or by "order" views. */
    static Object userRecipes(Call c) throws Api.ApiError {
        String uid = c.uidParam(), state = c.s("state").isEmpty() ? "1" : c.s("state");
        List<JSONObject> rows = state.equals("1") ? c.store.where("recipes", r -> uid.equals(r.getString("uid")) && RecipeApis.published(r))
                : uid.equals(c.myUid()) ? ownRecipes(c, state) : null;
        if (rows == null) throw new Api.ApiError(-1, "无权查看");
        rows.sort(Store.NEWEST);
        if (!c.s("order").isEmpty() && !c.s("order").equals("dateline")) rows.sort(RecipeApis.desc(c.s("order")));
        return RecipeApis.listItems(c, c.page(rows));
    }
}

// Stand-in for the app's backend (not available): a user writes a recipe as a draft (state "0"),
// field by field, with cover pictures and step pictures sent to the cloud stand-in first, then
// submits it. The stand-in has no reviewers: a submitted recipe that passes the checks is
// published (state "1") at once. Also the search in one's own and favourite recipes.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UploadApis {
    /** The label names by type and id, as the app's recipelabel asset lists them (the same table as the backend's). */
    static final JSONObject LABELS = labels();
    static final java.util.concurrent.atomic.AtomicLong PHOTO_IDS = new java.util.concurrent.atomic.AtomicLong(1000);

    static void register(StubServer s) {
        s.apis.put("newrecipe_createFirstRecipeState", UploadApis::create);
        s.apis.put("newrecipe_mEditRecipeField", UploadApis::editField);
        s.apis.put("newrecipe_saveRecipePhoto", UploadApis::addPhoto);
        s.apis.put("newrecipe_editRecipePhotoSortPic", UploadApis::sortPhotos);
        s.apis.put("newrecipe_editRecipeIngredientgroups", UploadApis::ingredients);
        s.apis.put("newrecipe_createRecipeStepsById", c -> step(c, null));
        s.apis.put("newrecipe_editRecipeStepsById", c -> step(c, c.s("stepid")));
        s.apis.put("newrecipe_recipeStepsManageSort", UploadApis::sortSteps);
        s.apis.put("newrecipe_submitAuditRecipe", UploadApis::submit);
        s.apis.put("newrecipe_delDraftRecipeById", UploadApis::deleteDraft);
        // The older editor's names: the same draft, with pictures sent as the file part "pic".
        s.apis.put("uploadrecipe_uploadRecipeBySubject", UploadApis::createNamed);
        s.apis.put("uploadrecipe_savedrafts", c -> draft(c).getString("id"));
        s.apis.put("uploadrecipe_editClientRecipeBatchCoverImage", UploadApis::addPhoto);
        s.apis.put("uploadrecipe_deletePhotoPic", c -> {
            JSONObject r = draft(c);
            array(r, "photoallpic").removeIf(p -> c.s("photoid").equals(((JSONObject) p).getString("photoid")));
            covers(r);
            return c.s("photoid");
        });
        s.apis.put("uploadrecipe_updatePhotoPicStateByPhotoidAndRecipeid", UploadApis::chooseCover);
        s.apis.put("uploadrecipe_editRecipeIngredientgroups", UploadApis::ingredients);
        s.apis.put("uploadrecipe_addClientRecipeStepsById", c -> step(c, null));
        s.apis.put("uploadrecipe_editClientRecipeStepsById", c -> step(c, c.s("stepid")));
        s.apis.put("uploadrecipe_recipeStepsManageSort", UploadApis::sortSteps);
        s.apis.put("uploadrecipe_SubmitAuditRecipe", UploadApis::submit);
        s.apis.put("uploadrecipe_delClientDraftRecipe", UploadApis::deleteDraft);
        s.apis.put("recipe_searchMyPostRecipeList", c -> search(c, c.store.where("recipes",
                r -> RecipeApis.published(r) && c.uidParam().equals(r.getString("uid")))));
        s.apis.put("recipe_searchMyFavRecipeList", c -> search(c, RecipeApis.favRecipeRows(c, c.login().getString("uid"))));
    }

    static JSONObject labels() {
        File f = new File("src/main/assets/recipelabel");
        try {
            return f.exists() ? JSON.parseObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONObject();
        } catch (java.io.IOException e) {
            return new JSONObject();
        }
    }

    static String label(String type, String id) {
        JSONArray list = LABELS.getJSONArray(type);
        if (list != null) for (Object o : list) if (id.equals(((JSONObject) o).getString("id"))) return ((JSONObject) o).getString("name");
        return id;
    }

    /** A recipe of the signed-in user that is not published yet. */
    static JSONObject draft(Call c) throws Api.ApiError {
        JSONObject r = RecipeApis.recipe(c, c.s("id"));
        if (!r.getString("uid").equals(c.login().getString("uid"))) throw new Api.ApiError(-1, "只能编辑自己的菜谱");
        if (RecipeApis.published(r)) throw new Api.ApiError(-2, "菜谱已发布");
        return r;
    }

    static JSONArray array(JSONObject r, String key) {
        JSONArray a = r.getJSONArray(key);
        if (a == null) r.put(key, a = new JSONArray());
        return a;
    }

    /** A new empty draft of the signed-in user (RecipeInfoModle). */
    static Object create(Call c) throws Api.ApiError {
        JSONObject r = new JSONObject(true);
        r.put("id", c.store.nextId("recipes", "id"));
        r.put("uid", c.login().getString("uid"));
        r.put("title", "");
        r.put("subject", "");
        r.put("state", "0");
        r.put("copyright", "0");
        r.put("dateline", Store.now());
        r.put("edittime", Store.now());
        r.put("r4", "0");
        r.put("viewnum", "0");
        r.put("photoallpic", new JSONArray());
        r.put("steps", new JSONArray());
        c.store.insert("recipes", r);
        return Call.shape(RecipeApis.withCounts(c, r), RecipeApis.INFO);
    }

    static Object deleteDraft(Call c) throws Api.ApiError {
        JSONObject draft = draft(c);
        return c.store.delete("recipes", r -> r == draft);
    }

    /** A new draft named "subject"; answers its id. */
    static Object createNamed(Call c) throws Api.ApiError {
        if (c.s("subject").trim().isEmpty()) throw new Api.ApiError(-2, "请填写菜谱名字");
        JSONObject r = c.store.find("recipes", "id", ((JSONObject) create(c)).getString("id"));
        r.put("title", c.s("subject").trim());
        r.put("subject", c.s("subject").trim());
        return r.getString("id");
    }

    /** The picture "photoid" becomes the one shown as the cover (state "1"), the first of the list. */
    static Object chooseCover(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        JSONArray photos = array(r, "photoallpic");
        for (int i = 0; i < photos.size(); i++) {
            if (c.s("photoid").equals(photos.getJSONObject(i).getString("photoid"))) photos.add(0, photos.remove(i));
        }
        covers(r);
        return c.s("photoid");
    }

    /** The stored path of a picture: the file part "pic" sent with the call, else the cloud key in param. */
    static String picture(Call c, String param) throws Api.ApiError {
        if (c.files.containsKey("pic")) return c.files.get("pic");
        String path = "/upload/" + c.s(param);
        if (c.s(param).isEmpty() || !c.store.files.containsKey(path)) throw new Api.ApiError(-2, "图片未上传");
        return path;
    }

    /** fieldname subject, message, tips, state (0: keep as draft), copyright; level, during, cuisine, technics (a label id); cookers (ids joined by ","). */
    static Object editField(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        String field = c.s("fieldname");
        String value = c.s("value");
        switch (field) {
            case "subject":
                r.put("title", value.trim());
                r.put("subject", value.trim());
                break;
            case "message":
            case "tips":
            case "copyright":
                r.put(field, value);
                break;
            case "state":
                if (!value.equals("0")) throw new Api.ApiError(-2, "请提交审核");
                r.put("state", "0");
                break;
            case "level":
            case "during":
            case "cuisine":
            case "technics":
                r.put(field + "id", value);
                r.put(field, label(field, value));
                break;
            case "cookers":
                JSONObject cookers = new JSONObject(true);
                for (String id : value.split(",")) if (!id.isEmpty()) cookers.put(id, label("cookers", id));
                r.put("cookers", cookers);
                break;
            default:
                throw new Api.ApiError(-2, "未知字段");
        }
        r.put("edittime", Store.now());
        return value;
    }

    /** A cover picture already sent to the cloud under the key "bigphoto"; the first one is the recipe's cover. */
    static Object addPhoto(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        String path = picture(c, "bigphoto");
        JSONArray photos = array(r, "photoallpic");
        JSONObject p = new JSONObject(true);
        p.put("photoid", String.valueOf(PHOTO_IDS.incrementAndGet()));
        p.put("bigphoto", path);
        p.put("pic_w", "640");
        p.put("pic_h", "480");
        photos.add(p);
        covers(r);
        return p.getString("photoid");
    }

    /** The first picture is the cover (state "1"); cover and fcover follow it. */
    static void covers(JSONObject r) {
        JSONArray photos = array(r, "photoallpic");
        for (int i = 0; i < photos.size(); i++) photos.getJSONObject(i).put("state", i == 0 ? "1" : "0");
        String cover = photos.isEmpty() ? null : photos.getJSONObject(0).getString("bigphoto");
        r.put("cover", cover);
        r.put("fcover", cover);
    }

    /** photolist: the photo ids in their new order; the pictures left out are removed. */
    static Object sortPhotos(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        JSONArray order = c.params.getJSONArray("photolist");
        JSONArray sorted = new JSONArray();
        for (Object id : order) {
            for (Object p : array(r, "photoallpic")) if (String.valueOf(id).equals(((JSONObject) p).getString("photoid"))) sorted.add(p);
        }
        r.put("photoallpic", sorted);
        covers(r);
        return sorted.size();
    }

    /** json: {"measure":..,"ingredient_groups":[{"group_name":..,"ingredients":{name: amount,..}}]}, stored as the detail reads it (one name per entry). */
    static Object ingredients(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        JSONObject in = JSON.parseObject(c.s("json"));
        JSONArray groups = new JSONArray();
        List<String> names = new ArrayList<>();
        for (Object g : in.getJSONArray("ingredient_groups")) {
            JSONObject group = (JSONObject) g;
            Object items = group.get("ingredients");
            JSONArray list = new JSONArray();
            if (items instanceof JSONObject) {
                for (String name : ((JSONObject) items).keySet()) list.add(new JSONObject(true).fluentPut(name, ((JSONObject) items).getString(name)));
            } else if (items instanceof JSONArray) {
                list = (JSONArray) items;
            }
            for (Object item : list) for (String name : ((JSONObject) item).keySet()) if (!name.startsWith("InGrEdIeNtNaMe") && names.size() < 3) names.add(name);
            groups.add(new JSONObject(true).fluentPut("group_name", group.getString("group_name")).fluentPut("ingredients", list));
        }
        r.put("ingredientgroups", new JSONObject(true).fluentPut("measure", in.getString("measure")).fluentPut("ingredient_groups", groups));
        r.put("mainingredient", String.join("、", names));
        return groups.size();
    }

    /** Creates (stepid null) or edits step "stepid": note, position idx (from 1), picture key "bigpic" (sent to the cloud first), isDelPic. */
    static Object step(Call c, String stepid) throws Api.ApiError {
        JSONObject r = draft(c);
        JSONArray steps = array(r, "steps");
        JSONObject s = null;
        for (Object o : steps) if (stepid != null && stepid.equals(((JSONObject) o).getString("stepid"))) s = (JSONObject) o;
        if (stepid != null && s == null) throw new Api.ApiError(-2, "步骤不存在");
        if (s == null) {
            long max = 0;
            for (Object o : steps) max = Math.max(max, ((JSONObject) o).getLongValue("stepid"));
            s = new JSONObject(true);
            s.put("stepid", String.valueOf(Math.max(max, Long.parseLong(r.getString("id")) * 100) + 1));
            steps.add(Math.max(0, Math.min(steps.size(), c.i("idx", steps.size() + 1) - 1)), s);
        }
        s.put("note", c.s("stepnote"));
        if (c.s("isDelPic").equals("1")) {
            s.remove("bigpic");
        } else if (!c.s("bigpic").isEmpty() || c.files.containsKey("pic")) {
            s.put("bigpic", picture(c, "bigpic"));
            s.put("pic_w", "640");
            s.put("pic_h", "480");
        }
        r.put("edittime", Store.now());
        return s.getString("stepid");
    }

    /** sort: {stepid: new position from 1}; delete: the step ids removed. */
    static Object sortSteps(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        JSONObject sort = c.params.getJSONObject("sort");
        JSONArray delete = c.params.getJSONArray("delete");
        List<JSONObject> steps = new ArrayList<>();
        for (Object o : array(r, "steps")) if (delete == null || !delete.contains(((JSONObject) o).getString("stepid"))) steps.add((JSONObject) o);
        if (sort != null) steps.sort((a, b) -> sort.getIntValue(a.getString("stepid")) - sort.getIntValue(b.getString("stepid")));
        r.put("steps", new JSONArray(new ArrayList<Object>(steps)));
        return steps.size();
    }

    /** Checks what a published recipe needs, then publishes it (eventid: the activity it joins). */
    static Object submit(Call c) throws Api.ApiError {
        JSONObject r = draft(c);
        if (array(r, "photoallpic").isEmpty()) throw new Api.ApiError(-2, "请添加封面图！");
        if (r.getString("title") == null || r.getString("title").trim().isEmpty()) throw new Api.ApiError(-2, "请添加标题！");
        if (r.getJSONObject("ingredientgroups") == null) throw new Api.ApiError(-2, "请填写食材");
        if (array(r, "steps").size() < 3) throw new Api.ApiError(-2, "请至少添加三个步骤！");
        if (!c.s("eventid").isEmpty()) r.put("eventid", c.s("eventid"));
        r.put("state", "1");
        r.put("dateline", Store.now());
        return r.getString("id");
    }

    /** The rows whose title or main ingredients hold the word "title", newest first. */
    static Object search(Call c, List<JSONObject> rows) {
        String word = c.s("title");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : rows) {
            if (String.valueOf(r.getString("title")).contains(word) || String.valueOf(r.getString("mainingredient")).contains(word)) found.add(r);
        }
        found.sort(Store.NEWEST);
        return RecipeApis.listItems(c, c.page(found));
    }
}

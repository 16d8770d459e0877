/*
 * Drives topic, health article, blog, ingredient and comment screens, and checks both their text
 * and the favs and comments records in server.store. Tests sign in only where a write to the store
 * follows. Web page content is checked with showsPage, and link routing inside an article's
 * WebView is tested by calling the shadow's WebViewClient directly. commentFrom wraps the
 * write-from-an-empty-list flow, and the topic comment test uses it.
 */
package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BlogDetailsActivity;
import com.solvalor.activity.HealthCommentList;
import com.solvalor.activity.HealthlyDetailActivity;
import com.solvalor.activity.HealthyActivity;
import com.solvalor.activity.IngredentsBaike;
import com.solvalor.activity.MoFangListActivity02;
import com.solvalor.activity.MofangArticleListActivity;
import com.solvalor.activity.MofangBlogListActivity;
import com.solvalor.activity.MofangCommentList;
import com.solvalor.activity.MofangDetailsActivity;
import com.solvalor.activity.MofangDetailsActivity02;
import com.solvalor.activity.RecipeListActivity;
import com.solvalor.activity.ShiCaiGongXiaoActivity;
import com.solvalor.activity.ShiCaiRenShiActivity;
import com.solvalor.activity.ShiCaiYIJiActivity;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The middle tree's topics (mofang), health articles, blogs and ingredient pages, from the server's store. */
@RunWith(RobolectricTestRunner.class)
public class MofangAndArticlesTest extends ServerTest {

    @Test
    public void topicsListTheirRecipesBlogsAndArticles() throws Exception {
        signIn("厨房小白", "secret1");
        shows(open(MoFangListActivity02.class), "面食专题");
        Activity topic = open(MofangDetailsActivity.class, "mfid", "1101");
        shows(topic, "番茄炒蛋");
        shows(topic, "周末做了一锅番茄炒蛋");
        settle();
        // After everything settles, no failure text may appear anywhere under the topic, so each
        // of its sections loaded.
        assertNull(onScreen(root(topic), "加载失败"));
        Screens.tap(topic.findViewById(com.jallafen.tianxiameishi.android.R.id.base_banner_image_right2));
        // Keeping the topic must leave exactly one mofang favourite for id 1101; a second record
        // would fail the wait.
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "mofang".equals(f.getString("type")) && "1101".equals(f.getString("id"))) == 1));
        // The second topic detail accepts a text mfid rather than a number.
        shows(open(MofangDetailsActivity02.class, "mfid", "jiachang"), "番茄炒蛋");
        shows(open(MofangArticleListActivity.class, "mfid", "1101", "title", "家常快手菜"), "晚餐少油的家常做法");
        Activity blogs = open(MofangBlogListActivity.class, "mfid", "1102", "title", "面食专题");
        shows(blogs, "第一次发面成功");
        // The like view is looked up inside the row holding this blog's title, so the like goes to
        // that blog and not to whichever row comes first.
        Screens.tap(((View) onScreen(root(blogs), "第一次发面成功").getParent()).findViewById(R.id.item_mofangdetail_blog_heat));
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "bloglike".equals(f.getString("type"))) == 1));
    }

    @Test
    public void healthArticlesAreListedByClassAndReadWithTheirClass() throws Exception {
        Activity health = open(HealthyActivity.class);
        shows(health, "晚餐少油的家常做法");
        tap(health, "矿物质排行");
        // The class entry opens a web screen, and only the end of its url with the query is
        // compared.
        assertTrue(shadowOf(health).getNextStartedActivity().getStringExtra("url").endsWith("op=yingyanginapp_list&type=2"));
        Activity article = open(HealthlyDetailActivity.class, "id", "701");
        assertTrue(showsPage(article, "颜色红润"));
        shows(article, "发面的三个要点");
    }

    @Test
    public void aTopicLinkWithoutATrailingSlashInAnArticleOpensTheTopic() throws Exception {
        Activity article = open(HealthlyDetailActivity.class, "id", "701");
        WebView web = article.findViewById(R.id.lay_healthly_detail_webview);
        // shouldOverrideUrlLoading returning true means the app handled the link itself. The mfid
        // it starts the topic with is taken from a path with no trailing slash.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.foodsite.example/mofang/1101"));
        assertEquals("1101", shadowOf(article).getNextStartedActivity().getStringExtra("mfid"));
    }

    @Test
    public void aBlogShowsItsAuthorAndALikeIsKept() throws Exception {
        signIn("厨房小白", "secret1");
        Activity blog = open(BlogDetailsActivity.class, "blog_id", "801");
        shows(blog, "周末做了一锅番茄炒蛋");
        shows(blog, "面点师傅");
        tap(blog, "喜欢");
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "bloglike".equals(f.getString("type"))) == 1));
        tap(blog, "评论");
        Activity comment = Screens.follow(blog).get();
        ((EditText) comment.findViewById(R.id.lay_comment_edit_title_content)).setText("番茄要先炒出汁");
        Screens.tap(comment.findViewById(R.id.lay_comment_edit_title_confirm_button));
        // The comment record must carry idtype blogid, id 801 and the typed message, and exactly
        // one must exist.
        assertTrue(Screens.waitUntil(() -> server.store.count("comments",
                m -> "blogid".equals(m.getString("idtype")) && "801".equals(m.getString("id")) && "番茄要先炒出汁".equals(m.getString("message"))) == 1));
        shows(comment, "番茄要先炒出汁");
        tap(blog, "评论");
        // Opening the comments again from the blog shows the new comment, so the list is read back
        // from the server.
        shows(Screens.follow(blog).get(), "番茄要先炒出汁");
    }

    @Test
    public void anIngredientShowsItsPageEffectsKnowledgeAndMatches() throws Exception {
        assertTrue(showsPage(open(IngredentsBaike.class, "id", "fanqie", "title", "番茄"), "番茄原产南美洲"));
        assertTrue(showsPage(open(ShiCaiGongXiaoActivity.class, "id", "fanqie"), "番茄红素"));
        assertTrue(showsPage(open(ShiCaiRenShiActivity.class, "id", "fanqie"), "蒂部新鲜"));
        Activity matches = open(ShiCaiYIJiActivity.class, "id", "fanqie");
        shows(matches, "鸡蛋");
        shows(matches, "黄瓜");

        // from the recipes of the ingredient (its number in the ingredient tab), each entry of the header opens its page
        Activity recipes = open(RecipeListActivity.class, "id", 1, "type", 5, "title", "番茄");
        // The four header entries open the ingredient page, its matches, and two screens that both
        // show the same amount text.
        Screens.tap(recipes.findViewById(R.id.head_recipe_list_lay00));
        assertTrue(showsPage(Screens.follow(recipes).get(), "番茄原产南美洲"));
        Screens.tap(recipes.findViewById(R.id.head_recipe_list_lay01));
        shows(Screens.follow(recipes).get(), "黄瓜中的酶会破坏维生素C");
        Screens.tap(recipes.findViewById(R.id.head_recipe_list_lay02));
        shows(Screens.follow(recipes).get(), "550微克");
        Screens.tap(recipes.findViewById(R.id.head_recipe_list_lay03));
        shows(Screens.follow(recipes).get(), "550微克");
    }

    // An ingredient that no recipe uses yet, opened from a recipe's ingredient row: its list says so.
    @Test
    public void anIngredientNoRecipeUsesShowsAnEmptyList() throws Exception {
        // The inserted ingredient has only an id and a name, so no recipe refers to it.
        JSONObject page = new JSONObject();
        page.put("id", "qiezi");
        page.put("name", "茄子");
        server.store.insert("ingredientinfo", page);
        // The ingredient is opened by its text id with is_pinyin set, instead of the number the
        // previous test passes.
        shows(open(RecipeListActivity.class, "_id_String", "qiezi", "type", 5, "title", "茄子", "is_pinyin", true), "这里还是空的哦~");
    }

    /** Writes text from a comment list's "write" button in the editor it opens and sends it. */
    private void commentFrom(Activity list, String text) throws Exception {
        // The list must be empty first, so the comment posted is its only one.
        shows(list, "暂无评论");
        Screens.tap(list.findViewById(R.id.lay_recipe_comment_list_text));
        Activity editor = Screens.follow(list).get();
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText(text);
        Screens.tap(editor.findViewById(R.id.lay_pai_comment_activity_commit));
        // The editor finishes only after the post, so waiting on isFinishing is the point where
        // the store can be read.
        assertTrue(Screens.waitUntil(editor::isFinishing));
    }

    @Test
    public void aTopicCommentIsPostedAndListedForTheTopic() throws Exception {
        signIn("厨房小白", "secret1");
        commentFrom(open(MofangCommentList.class, "mfid", "1101"), "这个专题很实用");
        // A topic comment is stored with idtype mfid, which tells it apart from blog and article
        // comments.
        assertEquals("mfid", server.store.find("comments", "message", "这个专题很实用").getString("idtype"));
        Activity again = open(MofangCommentList.class, "mfid", "1101");
        shows(again, "这个专题很实用");
        // The count line reads one comment after the single post.
        shows(again, "共1条");
    }

    @Test
    public void anArticleCommentIsPostedAndListedForTheArticle() throws Exception {
        signIn("厨房小白", "secret1");
        Activity article = open(HealthlyDetailActivity.class, "id", "702");
        tap(article, "写评论");
        Activity editor = Screens.follow(article).get();
        ((EditText) editor.findViewById(R.id.lay_pai_comment_activity_input)).setText("学会发面了");
        Screens.tap(editor.findViewById(R.id.lay_pai_comment_activity_commit));
        assertTrue(Screens.waitUntil(editor::isFinishing));
        // The article comment is stored under the article's id, which the comment list then reads
        // it by.
        assertEquals("702", server.store.find("comments", "message", "学会发面了").getString("id"));
        shows(open(HealthCommentList.class, "id", "702"), "学会发面了");
    }

    @Test
    public void anArticleKeptFromItsDetailShowsAsKept() throws Exception {
        signIn("厨房小白", "secret1");
        Activity article = open(HealthlyDetailActivity.class, "id", "701");
        assertTrue(showsPage(article, "颜色红润"));
        Screens.tap(article.findViewById(R.id.lay_healthly_detail_cang_text_lay));
        assertTrue(Screens.waitUntil(() -> server.store.count("favs", f -> "article".equals(f.getString("type")) && "701".equals(f.getString("id"))) == 1));
        Activity again = open(HealthlyDetailActivity.class, "id", "701");
        assertTrue(showsPage(again, "颜色红润"));
        // A fresh detail reads the kept state from the server and shows it as a selected button.
        assertTrue(again.findViewById(R.id.lay_healthly_detail_cang_text_lay).isSelected());
    }

    @Test
    public void aCancelledArticleUnfavouriteCanBeAskedAgain() throws Exception {
        signIn("厨房小白", "secret1");
        Activity article = open(HealthlyDetailActivity.class, "id", "701");
        assertTrue(showsPage(article, "颜色红润"));
        View keep = article.findViewById(R.id.lay_healthly_detail_cang_text_lay);
        Screens.tap(keep);
        assertTrue(Screens.waitUntil(keep::isSelected));
        Screens.tap(keep);
        // Cancelling the dialog, rather than pressing a button, must still let the next tap ask
        // again.
        ShadowDialog.getLatestDialog().cancel();
        Screens.tap(keep);
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button unkeeps the article, and the button's selected state clears once the
        // server has answered.
        assertTrue(Screens.waitUntil(() -> !keep.isSelected()));
    }
}

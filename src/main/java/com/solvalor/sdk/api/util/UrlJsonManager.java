package com.solvalor.sdk.api.util;

import com.solvalor.sdk.MSCEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *         api参数传递帮助类
 * 
 * 
 */
public class UrlJsonManager {

	/**
	 * 错误反馈接口
	 */
	public static final String	ERROR_SENDERRORMSG						= "error_sendErrorMsg";
	
	
	/**
	 * 用户注册接口
	 */
	public static final String	USER_USERREG							= "user_userReg";
	/**
	 * 用户登陆接口
	 */
	public static final String	USER_USERLOGIN							= "user_userLogin";
	/**
	 * 用户退出登陆接口
	 */
	public static final String	USER_QUITLOGIN							= "user_quitLogin";
	/**
	 * 用户信息接口
	 */
	public static final String	USER_GETUSERINFO						= "user_getUserInfo";
	/**
	 * 用户地址修改接口
	 */
	public static final String	USER_UPDATEUSERADDRESS					= "user_updateUserAddress";
	/**
	 * 用户出生地修改接口
	 */
	public static final String	USER_UPDATEUSERBIRTHADDRESS				= "user_updateUserBirthAddress";
	/**
	 * 头像修改接口
	 */
	public static final String	USER_UPDATEUSERAVATAR					= "user_updateUserAvatar";
	/**
	 * 背景修改接口
	 */
	public static final String	USER_UPDATEUSERBACKGROUND				= "user_updateUserBackground";
	/**
	 * 性别修改接口
	 */
	public static final String	USER_UPDATEUSERSEX						= "user_updateUserSex";
	/**
	 * 用户签名修改接口
	 */
	public static final String	USER_UPDATEUSERSIGN						= "user_updateUserSign";
	/**
	 * 用户邮箱修改接口
	 */
	public static final String	USER_UPDATEUSEREMAIL					= "user_updateUserEmail";
	/**
	 * 获取用户大头像
	 * 
	 */
	public static final String	USER_GETUSERBIGAVATAR					= "user_getUserBigAvatar";
	/**
	 * 获取用户中头像
	 * 
	 */
	public static final String	USER_GETUSERMIDDLEAVATAR				= "user_getUserMiddleAvatar";
	/**
	 * 获取用户小头像
	 */

	public static final String	USER_GETUSERSMALLAVATAR					= "user_getUserSmallAvatar";
	/**
	 * 添加用户收货地址
	 */
	public static final String ADDUSERADDRESS = "spaceuser_addUserAddress";

	/**
	 * 添加用户反馈
	 */
	public static final String	FEED_ADDUSERFEEDBACK					= "feed_addUserFeedBack";

	/**
	 * 获取用户反馈列表
	 */
	public static final String	FEED_GETFEEDUSERLIST					= "feed_getFeedUserList";

	/**
	 * 获取某个食谱的评论列表
	 */
	public static final String	COMMENT_GETRECIPECOMMENTLISTBYOS		= "comment_getRecipeCommentListByOS";
	/**
	 * 获取某个食谱的评论数
	 */
	public static final String	COMMENT_GETRECIPECOMMENTNUM				= "comment_getRecipeCommentNum";
	/**
	 * 对食谱附加评论
	 */
	public static final String	COMMENT_ADDRECIPECOMMENTBYOS			= "comment_addRecipeCommentByOS";
	/**
	 * 获取某个日记的评论数
	 */
	public static final String	COMMENT_GETBLOGCOMMENT_NUM				= "comment_getBlogCommentNum";
	/**
	 * 获取某个日记的评论列表
	 */
	public static final String	COMMENT_GETBLOGCOMMENTLISTBYOS			= "comment_getBlogCommentListByOS";
	/**
	 * 对某个日志发表评论
	 */
	public static final String	COMMENT_ADDBLOGCOMMENTBYOS				= "comment_addBlogCommentByOS";

	/**
	 * 获取精选晒图~评论列表
	 */
	public static final String	COMMENT_GETPAICOMMENTLISTBYOS			= "comment_getPaiCommentListByOS";
	
	/**
	 * 获取精选晒图~评论数目
	 */
	public static final String	COMMENT_GETPAICOMMENTNUM				= "comment_getPaiCommentNum";

	
	
	
	/**
	 * 获取举报评论列表
	 */
	public static final String	COMMENT_GETREPORTCOMMENTLISTBYOS		= "comment_getReportCommentListByOS";
	/**
	 * 举报他的评论数目
	 */
	public static final String	COMMENT_GETREPORTCOMMENTNUM				= "comment_getReportCommentNum";

	/**
	 * 对晒图发表一个评论
	 */
	public static final String	COMMENT_COMMENT_ADDPAICOMMENTBYOS		= "comment_addPaiCommentByOS";

	/**
	 * 举报评论
	 */
	public static final String	COMMENT_ADDREPORTCOMMENTBYOS			= "comment_addReportCommentByOS";

	/**
	 * 删除这个评论
	 */
	public static final String	COMMENT_DELCOMMENT						= "comment_delComment";
	/**
	 * 获取推荐应用列表
	 */
	public static final String	APP_GETRECOMMENDAPPLIST					= "app_getRecommendAppList";
	/**
	 * 获取推荐应用数目
	 */
	public static final String	APP_GETRECOMMENDAPPNUM					= "app_getRecommendAppNum";
	/**
	 * 获取广告应用列表
	 */
	public static final String	APP_GETADAPPLIST						= "app_getAdAppList";
	/**
	 * 获取广告应用数目
	 */
	public static final String	APP_GETADAPPNUM							= "app_getAdAppNum";
	/**
	 * 检查精灵版本
	 */
	public static final String	APP_CHECKVERSIONSPRITE					= "app_checkVersionSprite";
	/**
	 * 检查msc版本
	 */
	public static final String	APP_CHECKVERSIONMSC						= "app_checkVersionMsc";

	/**
	 * 同步下载的食材接口
	 */
	public static final String	DOWN_INGREDIENTDOWNSYN					= "down_ingredientDownSyn";
	/**
	 * 删除下载的食材接口
	 */
	public static final String	DOWN_DELETEDOWNINGREDIENT				= "down_deleteDownIngredient";
	/**
	 * 同步下载的食谱接口
	 */
	public static final String	DOWN_RECIPEDOWNSYN						= "down_recipeDownSyn";
	/**
	 * 删除下载的食谱
	 */
	public static final String	DOWN_DELETEDOWNRECIPE					= "down_deleteDownRecipe";

	/**
	 * 添加食谱喜欢
	 */
	public static final String	LIKE_ADDRECIPELIKE						= "like_addRecipeLike";
	/**
	 * 添加举报喜欢
	 */
	public static final String	LIKE_ADDREPORTLIKE						= "like_addReportLike";

	/**
	 * 添加精选晒图喜欢
	 */
	public static final String	LIKE_ADDPAILIKE							= "like_addPaiLike";

	/**
	 * 添加日记喜欢
	 */
	public static final String	LIKE_ADDBLOGLIKE						= "like_addBlogLike";

	/**
	 * 添加搭配喜欢
	 */
	public static final String	LIKE_ADDCOLLECTLIKE						= "like_addCollectLike";

	/**
	 * 获取食谱的喜欢数目
	 */
	public static final String	LIKE_GETRECIPELIKEUSERNUM				= "like_getRecipeLikeUserNum";
	/**
	 * 获取食谱的喜欢列表
	 */
	public static final String	LIKE_GETRECIPELIKEUSERLIST				= "like_getRecipeLikeUserList";

	/**
	 * 获取举报的喜欢数目
	 */
	public static final String	LIKE_GETREPORTLIKEUSERNUM				= "like_getReportLikeUserNum";

	/**
	 * 获取举报的喜欢列表
	 */
	public static final String	LIKE_GETREPORTLIKEUSERLIST				= "like_getReportLikeUserList";

	/**
	 * 获取晒图的喜欢列表
	 */
	public static final String	LIKE_GETPAILIKEUSERLIST					= "like_getPaiLikeUserList";
	/**
	 * 获取晒图的喜欢数量
	 */
	public static final String	LIKE_GETPAILIKEUSERNUM					= "like_getPaiLikeUserNum";
	/**
	 * 设备注册推送接口
	 */
	public static final String	DEVICE_DEVICEREG						= "device_deviceReg";
	
	
	/**
	 * Used with getClientIp, which sends an empty list.
	 */
	public static final String	DEVICE_GETCLIENTIP						= "device_getClientIp";
	/**
	 * 设置推送分组
	 */
	public static final String	DEVICE_SETPUSHGROUP						= "device_setPushGroup";

	/**
	 * 新浪登陆接口
	 */
	public static final String	APP_SINAAPPLOGIN						= "app_sinaAppLogin";
	/**
	 * 腾讯登陆接口
	 */
	public static final String	APP_QQAPPLOGIN							= "app_qqAppLogin";
	/**
	 * qq微博登陆接口
	 */
	public static final String	APP_QQWEIBOAPPLOGIN						= "app_qqweiboAppLogin";
	/**
	 * 绑定第三方接口
	 */
	public static final String	APP_BINGAPP								= "app_bingApp";
	/**
	 * 添加食谱的收藏
	 */
	public static final String	FAV_ADDRECIPEFAV						= "fav_addRecipeFav";
	/**
	 * 添加搭配的收藏
	 */
	public static final String	FAV_ADDCOLLECTFAV						= "fav_addCollectFav";
	/**
	 * 获取食谱收藏数目
	 */
	public static final String	FAV_GETUSERFAVRECIPENUM					= "fav_getUserFavRecipeNum";
	/**
	 * 获取食谱收藏列表
	 */
	public static final String	FAV_GETUSERFAVRECIPELIST				= "fav_getUserFavRecipeList";
	/**
	 * 查看搭配是否收藏过
	 */
	public static final String	FAV_ISUSERFAVCOLLECT					= "fav_isUserFavCollect";

	/**
	 * 获取用户收藏的搭配数目
	 */
	public static final String	FAV_GETUSERFAVCOLLECTNUM				= "fav_getUserFavCollectNum";

	/**
	 * 获取用户收藏的搭配列表
	 */
	public static final String	FAV_GETUSERFAVCOLLECTLIST				= "fav_getUserFavCollectList";

	/**
	 * 删除食谱的收藏
	 */
	public static final String	FAV_DELRECIPEFAV						= "fav_delRecipeFav";

	
	
	/**
	 * 删除搭配的收藏
	 */
	public static final String	FAV_DELCOLLECTFAV						= "fav_delCollectFav";
	/**
	 * 删除日记的收藏
	 */
	public static final String	FAV_DELBLOGFAV							= "fav_delBlogFav";
	/**
	 * 删除精选晒图的收藏
	 */
	public static final String	FAV_DELPAIFAV							= "fav_delPaiFav";

	/**
	 *获取收藏的精选晒图数目
	 */
	public static final String	FAV_GETUSERFAVPAINUM					= "fav_getUserFavPaiNum";
	/**
	 *获取收藏的精选晒图列表
	 */
	public static final String	FAV_GETUSERFAVPAILIST					= "fav_getUserFavPaiList";
	/**
	 *获取用户收藏的日记数量
	 */
	public static final String	FAV_GETUSERFAVBLOGNUM					= "fav_getUserFavBlogNum";
	/**
	 *获取用户收藏的日记列表
	 */
	public static final String	FAV_GETUSERFAVBLOGLIST					= "fav_getUserFavBlogList";
	/**
	 *添加我的日记收藏
	 */
	public static final String	FAV_ADDBLOGFAV							= "fav_addBlogFav";
	/**
	 *添加精选晒图收藏
	 */
	public static final String	FAV_ADDPAIFAV							= "fav_addPaiFav";
	/** 通知接口 */
	/**
	 *通知数目
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONNUMBYOS		= "notification_getNotificationNumByOs";
	/**
	 *通知列表
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONLISTBYOS	= "notification_getNotificationListByOs";
	/**
	 *通知公告数目
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONNOTICECOUNT	= "notification_getUserNotificationNoticeCount";
	/**
	 * 通知公告列表
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONNOTICELIST	= "notification_getUserNotificationNoticeList";

	/**
	 *通知评论
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONCOMMENTCOUNT	= "notification_getUserNotificationCommentCount";

	/**
	 * 通知评论列表
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONCOMMENTLIST	= "notification_getUserNotificationCommentList";

	/**
	 *通知收藏
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONFAVCOUNT	= "notification_getUserNotificationFavCount";

	/**
	 * 通知收藏列表
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONFAVLIST		= "notification_getUserNotificationFavList";

	/**
	 *通知系统数目
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONSYSTEMCOUNT	= "notification_getUserNotificationSystemCount";

	/**
	 * 通知系统列表
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONSYSTEMLIST	= "notification_getUserNotificationSystemList";

	/**
	 *通知其他
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONOTHERCOUNT	= "notification_getUserNotificationOtherCount";

	/**
	 * 通知其他列表
	 */
	public static final String	NOTIFICATION_GETNOTIFICATIONOTHERLIST	= "notification_getUserNotificationOtherList";
	/**
	 * 通知删除
	 */

	public static final String	NOTIFICATION_DELNOTIFICATIONINFO		= "notification_delNotificationInfo";

	/**
	 * 获取私信信息
	 */
	
	public static final String	NOTIFICATION_GETUSERMESSAGEINFO			= "privately_getUserMessageInfo";
	/**
	 * 添加私信
	 */
	public static final String	NOTIFICATION_ADDUSERMESSAGE				= "privately_addUserMessage";
	/**
	 * 删除私信
	 */
	public static final String	NOTIFICATION_DELUSERMESSAGE				= "privately_delUserMessage";
	/**
	 * 获取用户未读私信数目
	 */
	public static final String	PRIVATELY_GETUSERUNREADPRIVATELYNUM		= "privately_getUserUnreadPrivatelyNum";

	/**
	 * 获取访客数目
	 */
	public static final String	VISITOR_GETUSERVISITORNUM				= "visitor_getUserVisitorNum";
	/**
	 * 获取访客列表
	 */
	public static final String	VISITOR_GETUSERVISITORLIST				= "visitor_getUserVisitorList";

	/**
	 * 获取他人访客列表
	 */
	public static final String	VISITOR_GETUSERVISITORLISTOS			= "visitor_getUserVisitorListOS";

	/**
	 * 获取用户日记数目
	 */
	public static final String	BLOG_GETUSERBLOGNUM						= "blog_getUserBlogNum";

	/**
	 * 获取用户日记列表
	 */
	public static final String	BLOG_GETUSERBLOGLIST					= "blog_getUserBlogList";

	/**
	 * 获取某个日记的详情
	 */
	public static final String	BLOG_GETBLOGINFOBYID					= "blog_getBlogInfoById";

	/** 关注接口分割线 */
	/**
	 * 获取关注我的用户列表
	 */
	public static final String	FOLLOW_GETFOLLOWEDMYUSERLIST			= "follow_getFollowedMyUserList";

	/**
	 * 获取关注他人的用户列表
	 */
	public static final String	FOLLOW_GETFOLLOWEDMYUSERLISTOS			= "follow_getFollowedMyUserListOS";

	/**
	 * 获取我关注的用户列表
	 */
	public static final String	FOLLOW_GETMYFOLLOWINGUSERLIST			= "follow_getMyFollowingUserList";

	/**
	 * 获取他人关注的用户列表
	 */
	public static final String	FOLLOW_GETMYFOLLOWINGUSERLISTOS			= "follow_getMyFollowingUserListOS";

	/**
	 * 获取关注我的用户数目
	 */
	public static final String	FOLLOW_GETFOLLOWEDCOUNT					= "follow_getFollowedCount";
	/**
	 * 获取关注用户的数目
	 */
	public static final String	FOLLOW_GETFOLLOWINGCOUNT				= "follow_getFollowingCount";

	/**
	 * 关注用户
	 */
	public static final String	FOLLOW_FOLLOWUSER						= "follow_followUser";
	/**
	 * Used with unFollowUser, which sends the acting uid and then the other user's id.
	 */
	public static final String	FOLLOW_UNFOLLOWUSER						= "follow_unFollowUser";
	/**
	 * Used with isMutualUser, which takes the same two entries in the same order as followUser.
	 */
	public static final String	FOLLOW_IS_MUTUALUSER					= "follow_isMutualUser";

	/**
	 * 获取精选晒图的数目
	 */
	public static final String	PAI_GETPAINUM							= "pai_getPaiNum";
	/**
	 * 获取精选晒图的列表
	 */
	public static final String	PAI_GETPAILIST							= "pai_getPaiList";

	/**
	 * 获取获取热门精选晒图的数量
	 */
	public static final String	PAI_GETHOTPAINUM						= "pai_getHotPaiNum";
	/**
	 * 获取热门精选晒图的列表
	 */
	public static final String	PAI_GETHOTPAILIST						= "pai_getHotPaiList";
	/**
	 * 获取用户的精选晒图数目
	 */
	public static final String	PAI_GETPAIUSERNUM						= "pai_getPaiUserNum";
	/**
	 * 获取用户的精选晒图列表
	 */
	public static final String	PAI_GETPAILISTBYUID						= "pai_getPaiListByUid";

	/**
	 * 获取精选晒图的详情
	 */
	public static final String	PAI_GETPAIINFOBYID						= "pai_getPaiInfoById";

	/**
	 * 获取精选晒图的tips列表
	 */
	public static final String	PAI_GETPAITIPSLIST						= "pai_getPaiTipsList";
	/**
	 * 获取热门精选晒图
	 */
	public static final String	PAI_GETHOTPAILISTBYDETAIL				= "pai_getHotPaiListByDetail";

	/**
	 * 获取用户分类晒图列表
	 */
	public static final String	PAI_GETUSERCLASSPAILIST					= "pai_getUserClassPaiList";

	/**
	 * 获取大首页下面小banner广告
	 */
	public static final String	ADVERT_GETMSCADHOME2LIST				= "advert_getMscAdHome2List";
	/**
	 * 获取大首页rank广告
	 */
	public static final String	ADVERT_GETMSCADHOMERANKLIST				= "advert_getMscAdHomeRankList";
	/**
	 * 获取首页图片
	 */
	public static final String	ADVERT_GETMSCHOMEPIC					= "advert_getMscHomePic";

	/**
	 * 获取底部广告列表
	 */
	public static final String	ADVERT_GETMSCFOOTERADLIST				= "advert_getMscFooterAdList";

	/**
	 * 搜索精确匹配
	 */
	public static final String	SEARCH_SEARCHACCURATEMATCH				= "search_searchaccuratematch";

	/**
	 * 精确匹配
	 */
	public static final String	SEARCH_ACCURATEMATCH					= "search_accuratematch";
	/**
	 * 获取精选晒图的tips列表
	 */
	public static final String	PAI_GETPAITIPSLISTBYID					= "pai_getPaiTipsListById";
	/**
	 * 获取全局置顶热门晒图
	 */
	public static final String	PAI_GETGLOBALTOPHOTPAILIST				= "pai_getGlobalTopHotPaiList";
	/**
	 * 获取全局置顶晒图
	 */
	public static final String	PAI_GETGLOBALTOPPAILIST					= "pai_getGlobalTopPaiList";
	/**
	 * 获取分类置顶晒图
	 */
	public static final String	PAI_GETCLASSTOPPAILIST					= "pai_getClassTopPaiList";
	/**
	 * 获取生动精选晒图列表
	 */
	public static final String	PAI_GETLIVELYPAILIST					= "pai_getLivelyPaiList";

	/**
	 * 删除自己的精选晒图
	 */
	public static final String	PAI_DELPAIBYID							= "pai_delPaiById";

	/**
	 * 广告位信息
	 */
	public static final String	ADVERT_ADVERTRE							= "advert_advertre";
	
	
	
	/**
	 * 获取晒图的tips列表
	 */
	public static final String	TIPS_TIPSLIST							= "tips_tipsList";

	/**
	 * 通过tips获取晒图列表
	 */
	public static final String	PAI_GETPAILISTBYTIPS					= "pai_getPaiListByTips";

	/** 设置接口分割线 */
	/**
	 * 获取个人设置
	 */
	public static final String	SETTING_GETUSERSETTING					= "setting_getUserSetting";

	/**
	 * 编辑个人设置
	 */
	public static final String	SETTING_EDITUSERSETTING					= "setting_editUserSetting";

	/**
	 * 是否显示广告
	 */
	public static final String	SETTING_GETMODELSTATE					= "setting_getModelState";
	/** 签到接口分割线 */
	/**
	 * 签到
	 */
	public static final String	EVENT_USER_MINISIGN						= "user_miniSign";

	/**
	 * 获取用户签到状态
	 */
	public static final String	EVENT_USER_GETUSERISSIGN				= "user_getUserIsSign";
	/**
	 * 获取用户周签到数目
	 */
	public static final String	EVENT_USER_GETUSERWEEKSIGNNUM			= "user_getUserWeekSignNum";
	/** 活动接口分割线 */
	/**
	 * 获取进行中的活动
	 */

	public  static final  String  EVENT_GETACTIVITYINGLIST ="event_getActivityIngList";

	/**
	 * 获取即将开始的活动
	 */
	public  static final  String  EVENT_GETACTIVITYWILLLIST ="event_getActivityWillList"; 

	/**
	 * 获取已经结束的活动
	 */

	public  static final  String  EVENT_GETACTIVITYEDLIST ="event_getActivityEdList"; 

	/**
	 * 获取零元购商城活动数目
	 */

	public  static final  String  EVENT_GETZEROSHOPCOUNT = "zero_getZeroShopCount"; 

	/**
	 * 获取零元购进行中商品接口
	 */

	public  static final  String  EVENT_ZERO_GETZEROSHOPINGLIST ="zero_getZeroShopIngList"; 
	/**
	 * 获取零元购进行中预告商品接口
	 */
	public  static final  String  EVENT_ZERO_GETZEROSHOPWILLLIST ="zero_getZeroShopWillList";  
	/**
	 * 获取零元购进行中开奖商品接口
	 */
	public  static final  String  EVENT_ZERO_GETZEROSHOPEDLIST ="zero_getZeroShopEdList"; 
	/**
	 * 获取商品活动详情
	 */
	public  static final  String  EVENT_GETACTIVITYDETAIL ="event_getActivityDetail"; 

	/**
	 * 获取晒图活动列表
	 */
	public  static final  String  EVENT_GETPAIACTIVITYLIST ="event_getPaiActivityList"; 

	/**
	 * 获取食谱活动列表
	 */
	public  static final  String  EVENT_GETRECIPEACTIVITYLIST = "event_getRecipeActivityList"; 



	/**
	 * 获取活动统计
	 */
	public  static final  String  EVENT_GETACTIVITYCOUNT ="event_getActivityCount"; 


	/**
	 * 获取用户活动参与次数
	 */
	public  static final  String  EVENT_ZERO_GETUSERLOTTERYNUMBER ="zero_getUserLotteryNumber"; 


	/**
	 * 增加用户活动参与次数
	 */
	public  static final  String  EVENT_ZERO_ADDZERONUMBER ="zero_addZeroNumber"; 


	/**
	 * 获取零元购进行中活动
	 */
	public  static final  String  EVENT_GETZEROINGLIST ="event_getZeroIngList"; 
	/**
	 * 零元购开奖
	 */
	public  static final  String  ZERO_DRAW ="zero_draw"; 

	/**
	 * 获取个人中心的默认收货地址
	 */
	public static final String		EVENT_SPACEUSER_GETDEFAULTADDRESS					= "spaceuser_getDefaultAddress";

	/**
	 * 提交用户联系信息
	 */
	public static final String		EVENT_CONSTACT_ADDUSERMESSAGE		= "constact_addUserMessage";

	/**
	 * 获取活动详情
	 */
	public static final String		EVENT_GETACTIVITYINFO				= "event_getActivityInfo";

	/**
	 * 根据分类id获取活动作品
	 */
	public static final String		EVENT_GETPRODUCTIONLIST		= "event_getProductionList";

	/**
	 * 获取全部活动作品
	 */
	public static final String		EVENT_GETALLPRODUCTIONLIST			= "event_getAllProductionList";

	/**
	 * 根据分类id获取二级分类
	 */
	public static final String		EVENT_GETCHILDACTIVITYLIST		= "event_getChildActivityList";
	
	/** 账户接口分割线 */
	/**
	 * 找回密码
	 */
	public static final String		USER_FINDPWD									= "user_findpwd";

	/** 上传接口分割线 */
	/**
	 * 上传接口
	 */
	public static final String		UPLOAD_UYUPLOAD									= "upload_uyupload";

	/** 排行榜接口分割线 */
	/**
	 * 通过类型获取排行榜列表
	 */
	public static final String		PAI_GETCLASSPAILIST								= "pai_getClassPaiList";

	/** 热搜词接口分割线 */
	/**
	 * 通过类型获取热搜词列表
	 */
	public static final String		SEARCH_GETHOTSEARCHLIST							= "search_getHotSearchList";

	

	/** 美妆接口分割线 */

	public static final String		MOFANG_ADDATA									= "mofang_adData";

	/**
	 * Used with mofang_articleData: the mofang id, then paging, with no uid.
	 */
	public static final String		MOFANG_ARTICLEDATA								= "mofang_articleData";

	/**
	 * Used with mofang_blogData, which adds uid as a fourth entry after paging.
	 */
	public static final String		MOFANG_BLOGDATA									= "mofang_blogData";

	/**
	 * The constant name drops the usual MOFANG_ prefix, but the value still starts with "mofang_".
	 * Used with mofang_addMofangFav, which sends two entries.
	 */
	public static final String		ADD_MOFANG_FAV									= "mofang_addMofangFav";

	/**
	 * Same naming exception as ADD_MOFANG_FAV. Used with mofang_addMofangLike: id, then uid.
	 */
	public static final String		ADD_MOFANG_LIKE									= "mofang_addMofangLike";

	/**
	 * Used with mofang_delMofangFav: id, then uid.
	 */
	public static final String		MOFANG_DELMOFANGFAV								= "mofang_delMofangFav";

	/**
	 * Used with mofang_getArticleInfo, which sends only the article id.
	 */
	public static final String		MOFANG_GETARTICLEINFO							= "mofang_getArticleInfo";

	/**
	 * Used with mofang_mofangData: mofang id, then uid.
	 */
	public static final String		MOFANG_MOFANGDATA								= "mofang_mofangData";
	/**
	 * Used with mofang_mofangList: paging first, then uid and type.
	 */
	public static final String		MOFANG_MOFANGLIST								= "mofang_mofangList"; 
	/**
	 * Used with mofang_recipeData: id, paging, then uid.
	 */
	public static final String		MOFANG_RECIPEDATA								= "mofang_recipeData";

	/** 摇一摇接口分割线 */
	public static final String		MOFANG_SHARK									= "mofang_shark";

	/**
	 * The digit is part of the value. Used with mofang_recommend9Mofang, which sends no
	 * parameters.
	 */
	public static final String		MOFANG_RECOMMEND9MOFANG							= "mofang_recommend9Mofang";

	/** 锁定状态分割线 */
	public static final String		CLIENT_GETLOCKSTATE								= "client_getLockState";

	/** 广告位信息分割线 */
	/**
	 * 新广告位
	 */
	public static final String		ADMAGIC_GETADMAGICLIST							= "admagic_getAdMagicList";
	/**
	 * 广告数目
	 */
	public static final String		ADMAGIC_GETADMAGICNUM							= "admagic_getAdMagicNum";

	/** 举报分割线 */
	/**
	 * 食谱举报列表
	 */
	public static final String		REPORT_GETRECIPEREPORTLIST						= "report_getRecipeReportList";
	/**
	 * 食谱举报数目
	 */
	public static final String		REPORT_GETRECIPEREPORTNUM						= "report_getRecipeReportNum";

	/**
	 * 得到举报详情
	 */
	public static final String		REPORT_GETREPORTDETAIL							= "report_getReportDetail";

	/**
	 * 添加食谱举报
	 */
	public static final String		REPORT_ADDRECIPEREPORT							= "report_addRecipeReport";

	/**
	 * 我的举报数目
	 */
	public static final String		REPORT_GETUSERREPORTNUM							= "report_getUserReportNum";

	/**
	 * 我的举报列表
	 */
	public static final String		REPORT_GETUSERREPORTLIST						= "report_getUserReportList";

	/**
	 * PDF转换成百度云上云
	 */
	public static final String		PDF_PDFUPLOADBAIDUPCS							= "pdf_pdfUploadBaidupcs";

	/** 订阅分割线 */
	/**
	 * 订阅广告列表
	 */
	public static final String	ADVERT_GETADFORMSLIST						= "advert_getAdFormsList";

	/**
	 * 订阅广告位广告列表
	 */
	public static final String	ADVERT_GETMSCADMAGICLIST					= "advert_getMscAdMagicList";

	/**
	 * 获取新广告信息
	 */
	public static final String	ADVERT_GETADNEWINFO						= "advert_getAdNewInfo";

	/**
	 *获取食材食谱数目
	 */
	public static final String		INGREDIENT_GETINGREDIENTRECIPENUM				= "ingredient_getIngredientRecipeNum";
	/**
	 *获取食材食谱列表
	 */
	public static final String		INGREDIENT_GETINGREDIENTRECIPELIST				= "ingredient_getIngredientRecipeList";
	/**
	 *拼音获取
	 */
	public static final String		INGREDIENT_GETINGREDIENTRECIPELISTBYPINYIN		= "ingredient_getIngredientRecipeListByPinyin";

	/** 分类分割线 */

	/**
	 * 获取分类的标签
	 */
	public static final String		CATEGORY_GETTAGRECIPENUM						= "category_getTagRecipeNum";

	/**
	 * 获取分类的标签列表
	 */
	public static final String		CATEGORY_GETTAGRECIPELIST						= "category_getTagRecipeList";

	/**
	 * 列出推荐搭配
	 */
	public static final String		COLLECT_GETRECOMMENDCOLLECTLIST					= "collect_getRecommendCollectList";

	
	/**
	 * 推荐搭配数目
	 */
	public static final String		COLLECT_GETRECOMMENDCOLLECTNUM					= "collect_getRecommendCollectNum";

	/**
	 * 列出搭配中的食谱
	 */
	public static final String		COLLECT_GETCOLLECTRECIPELIST					= "collect_getCollectRecipeList";
	/**
	 * 列出搭配中的食谱数目
	 */
	public static final String		COLLECT_GETCOLLECTRECIPENUM						= "collect_getCollectRecipeNum";
	/**
	 * 列出搭配中的日记
	 */
	public static final String		COLLECT_GETCOLLECTBLOGLIST						= "collect_getCollectBlogList";
	/**
	 * 列出搭配中的晒图
	 */
	public static final String		COLLECT_GETCOLLECTPAILIST						= "collect_getCollectPaiList";
	/**
	 * 获取当前搭配详情
	 */
	public static final String		COLLECT_GETCURRENTCOLLECTINFOBYID				= "collect_getCurrentCollectInfoById";
	/**
	 * 我的搭配本列表
	 */
	public static final String		COLLECT_GETCUSTOMCOLLECTLIST					= "collect_getCustomCollectList";
	/**
	 * 我的搭配本数目
	 */
	public static final String		COLLECT_GETCUSTOMCOLLECTNUM						= "collect_getCustomCollectNum";

	/**
	 * 主题数目
	 */
	public static final String		RECIPE_GETCUISINERECIPENUM						= "recipe_getCuisineRecipeNum";

	/**
	 * 主题列表
	 */
	public static final String		RECIPE_GETCUISINERECIPELIST						= "recipe_getCuisineRecipeList";

	/**
	 * 技术数目
	 */
	public static final String		RECIPE_GETTECHNICSRECIPENUM						= "recipe_getTechnicsRecipeNum";
	/**
	 * 技术列表
	 */
	public static final String		RECIPE_GETTECHNICSRECIPELIST					= "recipe_getTechnicsRecipeList";
	/**
	 * 随机食谱
	 */
	public static final String		RECIPE_GETRANDRECIPE							= "recipe_getRandRecipe";

	/**
	 * 搜索数目
	 */
	public static final String		SEARCH_GETRECIPENUMBYNAME						= "search_getRecipeNumByName";


	/**
	 * 食谱列表
	 */
	public static final String		SEARCH_GETRECIPELISTBYNAME						= "search_getRecipeListByName";
	/**
	 * 食谱列表
	 */
	public static final String		SEARCH_GETRECIPELISTBYNAMEOS					= "search_getRecipeListByNameOS";
	/**
	 * 食材列表
	 */
	public static final String		GETINGREDIENTLISTBYINGREDIENTOS					= "search_getIngredientListByNameOS";
	/**
	 * 搜索数目
	 */
	public static final String		SEARCH_GETRECIPENUMBYINGREDIENT					= "search_getRecipeNumByIngredient";
	/**
	 * 食谱列表
	 */
	public static final String		SEARCH_GETRECIPELISTBYINGREDIENT				= "search_getRecipeListByIngredient";
	/**
	 * 搭配数目
	 */
	public static final String		SEARCH_GETCOLLECTNUMBYNAME						= "search_getCollectNumByName";
	/**
	 *搭配列表
	 */
	public static final String		SEARCH_GETCOLLECTLISTBYNAME						= "search_getCollectListByName";
	/**
	 * 用户列表数目
	 */
	public static final String		SEARCH_GETUSERNUMBYNAME							= "search_getUserNumByName";
	/**
	 *用户列表
	 */
	public static final String		SEARCH_GETUSERLISTBYNAME						= "search_getUserListByName";
	/**
	 * 精选晒图数目
	 */
	public static final String		SEARCH_GETPAINUMBYNAME							= "search_getPaiNumByName";
	/**
	 * 精选晒图列表
	 */
	public static final String		SEARCH_GETPAILISTBYNAME							= "search_getPaiListByName";

	/**
	 * 推荐列表
	 */
	public static final String		CLIENT_INDEXRECOMMEND							= "client_indexRecommend";
	
	/**
	 * 入口
	 */
	public static final String		CLIENT_INDEXENTER								= "client_indexEnter";

	/**
	 * 食材大全
	 */
	public static final String		CLIENT_SHICAIDATA								= "client_shicaiData";

	/**
	 * 首页热门食材
	 */
	public static final String		CLIENT_GETCLIENTINDEXHOTSHICAI					= "client_getClientIndexHotShiCai";

	/**
	 * 搜索背景
	 */
	public static final String		CLIENT_SEARCHBACKGROUND							= "client_searchBackground";

	/**
	 * 食谱vip信息
	 */
	public static final String USER_MEMBER = "user_member";

	/**
	 * 食谱发帖banner
	 */
	public static final String		RECIPE_RECIPEBANNER								= "recipe_recipeBanner";

	/**
	 * 食谱发帖入口
	 */
	public static final String		RECIPE_RECIPEENTER								= "recipe_recipeEnter";

	/**
	 * 精灵分类
	 */
	public static final String		CLIENT_EVENTDATA								= "client_eventData";

	

	/**
	 * Used with client_mama: type, paging, then uid.
	 */
	public static final String		CLIENT_MAMA								        = "client_mama";
	/**
	 * Used with client_hongbei, which shares client_mama's layout.
	 */
	public static final String		CLIENT_HONGBEI								        = "client_hongbei";

	/**
	 * msc首页数据
	 */
	public static final String		CLIENT_GETMSCHOMEDATA							= "Client_getMSCHomeData";

	/** 首页推荐分割线 */

	/**
	 * 最新食谱
	 */
	public static final String		RECIPE_GETNEWRECIPE								= "recipe_getNewRecipe";
	/**
	 * 热门食谱
	 */
	public static final String		RECIPE_GETHOTRECIPE								= "recipe_getHotRecipe";

	/**
	 * 获取主材料
	 */
	public static final String		INGREDIENT_RECIPEMAININGREDIENT					= "ingredient_recipemainingredient";

	/** 用户食谱本分割线 */
	/**
	 * 获取某个食谱的全部信息
	 */
	public static final String		RECIPE_GETRECIPEBYID							= "recipe_getRecipeById";

	/**
	 * 获取食谱数目
	 */
	public static final String		RECIPE_GETRECIPENUM								= "recipe_getRecipeNum";

	/**
	 * 获取周热门食谱数目
	 */
	public static final String		RECIPE_GETWEEKRECIPENUM							= "recipe_getWeekRecipeNum";

	/**
	 * 获取周热门食谱
	 */
	public static final String		RECIPE_GETWEEKRECIPELIST						= "recipe_getWeekRecipeList";

	/**
	 * 用户的食谱
	 */
	public static final String		RECIPE_GETUSERRECIPENUM							= "recipe_getUserRecipeNum";

	/**
	 * 用户的食谱
	 */
	public static final String		RECIPE_GETUSERRECIPELISTOS						= "recipe_getUserRecipeListOS";

	/**
	 * 食谱正在制作
	 */
	public static final String		RECIPE_GETDURINGRECIPE							= "recipe_getDuringRecipe";

	/**
	 * 制作时食谱数目
	 */
	public static final String		RECIPE_GETDURINGRECIPENUM						= "recipe_getDuringRecipeNum";

	/**
	 * 食谱其他做法
	 */
	public static final String		RECIPE_GETRECIPEOTHERPRACTICENUM				= "recipe_getRecipeOtherPracticeNum";
	/**
	 * Used with getRecipeOtherPracticeList: id, then paging.
	 */
	public static final String		RECIPE_GETRECIPEOTHERPRACTICELIST				= "recipe_getRecipeOtherPracticeList";
	/**
	 * 制作时食谱列表
	 */
	public static final String		RECIPE_GETDURINGRECIPELIST						= "recipe_getDuringRecipeList";

	/**
	 * 五星食谱
	 */
	public static final String	RECIPE_GETHOTFIVESTARDIGEST5LIST						= "recipe_getHotFiveStarDigest5List";

	/**
	 * 刷新分类推荐食谱
	 */
	public static final String		RECIPE_GETRECOMMENDCLASSIFYRECIPELIST			= "recipe_getRecommendClassifyRecipeList";

	
	/** 用户食谱本分割线 */
	/**
	 * 刷新分类周推荐本
	 */
	public static final String		RECIPE_GETRECOMMENDCLASSIFYWEEKRECIPELIST		= "recipe_getRecommendClassifyWeekRecipeList";
	
	/** 用户空间食谱分割线 */
	/**
	 * 主页拉取食谱
	 */
	public static final String		RECIPE_GETUSERSPACERECIPELIST					= "recipe_getUserSpaceRecipeList";

	/** 主页晒图分割线 */
	/**
	 * 主页拉取晒图
	 */
	public static final String		PAI_GETUSERSPACEPAILIST							= "pai_getUserSpacePaiList";

	/** 我的喜欢 */
	/**
	 * 获取用户的喜欢
	 */
	public static final String		PAI_GETREDISUSERLIKEPAIID						= "pai_getRedisUserLikePaiId";
	

	
	/**
	 * Used with recipe_addClientRecipeStepsById (six entries, isedit included).
	 */
	public static final String RECIPE_ADDCLIENTRECIPESTEPSBYID   = "recipe_addClientRecipeStepsById";
	/**
	 * Used with recipe_editClientRecipeStepsById (five entries, no isedit).
	 */
	public static final String RECIPE_EDITCLIENTRECIPESTEPSBYID   = "recipe_editClientRecipeStepsById";
	/**
	 * Used with recipe_uploadRecipe, which sends one JSON string.
	 */
	public static final String RECIPE_UPLOADRECIPE   = "recipe_uploadRecipe";
	/**
	 * Used with recipe_editClientRecipeIngredient, which sends one JSON string.
	 */
	public static final String RECIPE_EDITCLIENTRECIPEINGREDIENT   = "recipe_editClientRecipeIngredient";
	/**
	 * Used with recipe_mEditRecipeField: recipe id, field name, value.
	 */
	public static final String RECIPE_MEDITRECIPEFIELD   = "recipe_mEditRecipeField";
	/**
	 * Used with recipe_editClientRecipeCoverImage, which sends only the recipe id.
	 */
	public static final String RECIPE_EDITCLIENTRECIPECOVERIMAGE   = "recipe_editClientRecipeCoverImage";
	/**
	 * Used with recipe_delClientDraftRecipe, which sends only the recipe id.
	 */
	public static final String RECIPE_DELCLIENTDRAFTRECIPE   = "recipe_delClientDraftRecipe";
	/**
	 * The value uses a capital S, unlike its neighbours. Making it match the others changes the
	 * string that is sent.
	 */
	public static final String RECIPE_SUBMITAUDITRECIPE   = "recipe_SubmitAuditRecipe";
	/**
	 * Used with recipe_recipeStepsManageSort, which sends one JSON string.
	 */
	public static final String RECIPE_RECIPESTEPSMANAGESORT   = "recipe_recipeStepsManageSort";
	public static final String RECIPE_SAVEDRAFTS   = "recipe_savedrafts";
	
	
	/**
	 * Used with reportclient_addClientReport, which sends seven positional entries.
	 */
	public static final String REPORTCLIENT_ADDCLIENTREPORT   = "reportclient_addClientReport";
	
	/**
	 * The value is all lower case. Used with searchhot, which sends five entries ending in sort.
	 */
	public static final String SEARCH_SEARCHHOT =  "search_searchhot";
	
	
	/** ta的收藏 */
	public static final String MOFANG_GETUSERFAVMOFANGLIST = "mofang_getUserFavMofangList";
	
	
	
	
	/**
	 * 获取Json参数格式，null参数转换为空字符串
	 * 
	 * @param param
	 * @return
	 */
	private static ArrayList<String> getParamsArray(String... param) {
		// Builds the positional list that every ArrayList<String> builder in this class returns.
		// Index i of the result is argument i, so each caller's argument order is the order the
		// endpoint gets its values.
		ArrayList<String> params = new ArrayList<String>();
		// An explicit null array, as in getParamsArray((String[]) null), and a call with no
		// arguments both give an empty list, never null. All the zero-argument builders rely on
		// this.
		if (param != null && param.length > 0) {
			for (int i = 0; i < param.length; i++) {
				// A null is replaced with "" rather than skipped, so every position is kept. For
				// example, ("5", null, "20") gives ["5", "", "20"], and "20" stays at index 2.
				if (param[i] == null) {
					// This writes back into the argument array. A plain varargs call gets a fresh
					// array from Java, so nothing outside sees the change. A caller that passes
					// its own String[] gets its nulls replaced with "" as well.
					param[i] = "";
				}
				params.add(param[i]);
			}
		}
		// A new list is built on every call, so a caller can change the returned list without
		// touching any other request.
		return params;
	}

	/**
	 * 获取锁定状态
	 * 
	 * @param udid
	 * @return
	 */
	public static ArrayList<String> getLockState(String udid) {
		// The device udid is the only entry.
		return getParamsArray(udid);
	}
	
	/**
	 * 获取食谱数目
	 * 
	 * @param name
	 * @return
	 */
	public static ArrayList<String> getRecipeNumByName(String name) {
		return getParamsArray(name);
	}

	/**
	 * 获取食谱列表
	 * 
	 * @param name
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getRecipeListByName(String name, String pageindex, String pagesize) {
		return getParamsArray(name, pageindex, pagesize);
	}

	/**
	 * 获取用户食谱列表
	 * 
	 * @param name
	 * @param pageindex
	 * @param pagesize
	 * @param myuid
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getRecipeListByNameOS(String name, String pageindex, String pagesize, String myuid,
			String sort) {
		return getParamsArray(name, pageindex, pagesize, myuid, sort);
	}

	/**
	 * 获取食材数目
	 * 
	 * @param ingredient
	 * @return
	 */
	public static ArrayList<String> getRecipeNumByIngredient(String ingredient) {
		return getParamsArray(ingredient);
	}

	/**
	 * 获取食材列表
	 * 
	 * @param ingredient
	 * @return
	 */
	public static ArrayList<String> getRecipeListByIngredient(String ingredient, String pageindex, String pagesize) {
		return getParamsArray(ingredient, pageindex, pagesize);
	}

	/**
	 * 获取一个食材的所有食谱
	 * 
	 * @param ingredient
	 * @param pageindex
	 * @param pagesize
	 * @param myuid
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> search_getIngredientListByNameOS(String ingredient, String pageindex, String pagesize, String myuid,
			String sort) {
		return getParamsArray(ingredient, pageindex, pagesize, myuid, sort);
	}


	/**
	 * 获取搭配数目
	 * 
	 * @param name
	 * @return
	 */
	public static ArrayList<String> getCollectNumByName(String name) {
		return getParamsArray(name);
	}

	/**
	 * 获取搭配列表
	 * 
	 * @param name
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getCollectListByName(String name, String pageindex, String pagesize) {
		return getParamsArray(name, pageindex, pagesize);
	}

	/**
	 * 获取用户名字的列表
	 * 
	 * @param uid
	 * @param uname
	 * @param pageindex
	 * @param pagesize
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getUserListByName(String uid, String uname, String pageindex, String pagesize,
			String sort) {
		// uid comes before the searched name, then paging, then sort, five entries.
		return getParamsArray(uid, uname, pageindex, pagesize, sort);
	}

	/**
	 * 获取用户数目
	 * 
	 * @param uname
	 * @return
	 */
	public static ArrayList<String> getUserNumByName(String uname) {
		return getParamsArray(uname);
	}

	/**
	 * 获取热词
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getHotSearchList(String type) {
		return getParamsArray(type);
	}
	
	/**
	 * 获取精选晒图数目
	 * 
	 * @param name
	 * @return
	 */
	public static ArrayList<String> getPaiNumByName(String name) {
		return getParamsArray(name);
	}

	/**
	 * 获取精选晒图列表
	 * 
	 * @param painame
	 * @param pageindex
	 * @param pagesize
	 * @param uid
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getPaiListByName(String painame, String pageindex, String pagesize, String uid,
			String sort) {
		return getParamsArray(painame, pageindex, pagesize, uid, sort);
	}

	/**
	 * 获取精选晒图列表
	 * 
	 * @param name
	 * @return
	 */
	public static ArrayList<String> getPaiListByName(String name) {
		// A one-entry overload. It shares its name with the five-argument pai search but not its
		// layout.
		return getParamsArray(name);
	}

	/**
	 * 某个食谱的全部信息
	 * 
	 * @param id
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getRecipeById(String id, String uid) {
		return getParamsArray(id, uid);
	}

	/**
	 * 食谱数目
	 * 
	 * @return
	 */
	public static ArrayList<String> getRecipeNum() {
		// No parameters, so the list sent is empty, not null.
		return getParamsArray();
	}

	/**
	 * 热门食谱
	 * 
	 * @return
	 */
	public static ArrayList<String> getHotRecipe(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 最新食谱
	 * 
	 * @return
	 */
	public static ArrayList<String> getNewRecipe(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取周排行食谱数目
	 * 
	 * @return
	 */
	public static ArrayList<String> getWeekRecipeNum() {
		return getParamsArray();
	}

	/**
	 * 获取周排行食谱列表
	 * 
	 * @return
	 */
	public static ArrayList<String> getWeekRecipeList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取用户的食谱数目
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserRecipeNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 获取用户的食谱的列表
	 * 
	 * @param uid
	 * @param pageindex
	 * @param pagesize
	 * @param myuid
	 * @param avataer
	 * @param stateId
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getUserRecipeListOS(String uid, String pageindex, String pagesize, String myuid,
			String avataer, String stateId, String sort) {
		// Seven entries. myuid at index 3 is separate from the owner uid at index 0.
		return getParamsArray(uid, pageindex, pagesize, myuid, avataer, stateId, sort);
	}

	/**
	 * 获取制作时食谱
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getDuringRecipe(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取主题食谱数目
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> getCuisineRecipeNum(String id) {
		return getParamsArray(id);
	}

	/**
	 * 获取主题食谱列表
	 * 
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getCuisineRecipeList(String id, String pageindex, String pagesize, String sort) {
		// A fixed "" at index 3 keeps sort at index 4. For example, ("7", "1", "20", "hot") yields
		// ["7", "1", "20", "", "hot"]. Without the "" the list has four entries and sort moves
		// into the fourth slot.
		return getParamsArray(id, pageindex, pagesize, "", sort);
	}

	/**
	 * 获取制作技巧食谱数目
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> getTechnicsRecipeNum(String id) {
		return getParamsArray(id);
	}

	/**
	 * 获取制作技巧食谱列表
	 * 
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getTechnicsRecipeList(String id, String pageindex, String pagesize, String sort) {
		// Same layout as the theme list above: a fixed "" at index 3 and sort at index 4, five
		// entries in all.
		return getParamsArray(id, pageindex, pagesize, "", sort);
	}
	
	/**
	 * 随机食谱
	 * 
	 */
	public static ArrayList<String> getRandRecipe() {
		return getParamsArray();
	}

	/**
	 * 搜索
	 * 
	 * @param keyword
	 * @param type
	 * @param order
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getSearchRecipeNum(String keyword, String type, String order, String pageindex,
			String pagesize) {
		return getParamsArray(keyword, type, order, pageindex, pagesize);
	}

	
	/**
	 * Same five-entry layout as getSearchRecipeNum. The two differ only in name.
	 */
	public static ArrayList<String> search(String keyword, String type, String order, String pageindex, String pagesize) {
		return getParamsArray(keyword, type, order, pageindex, pagesize);
	}
	
	/**
	 * 食谱其他做法数目
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> getRecipeOtherPracticeNum(String id) {
		return getParamsArray(id);
	}

	/**
	 * 食谱其他做法列表
	 * 
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getRecipeOtherPracticeList(String id, String pageindex, String pagesize) {
		return getParamsArray(id, pageindex, pagesize);
	}

	/**
	 * 获取制作时食谱的数目
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> getDuringRecipeNum(String id) {
		return getParamsArray(id);
	}
	
	// 接口参数顺序为：页码、页大小、uid、is_pc
	public static ArrayList<String> getHotFiveStarDigest5List(String uid,String pageindex, String pagesize,String is_pc){
		// The signature takes uid first, but uid goes to index 2 here. For example, ("u9", "2",
		// "10", "0") yields ["2", "10", "u9", "0"]. Making the two orders match by reordering the
		// signature would silently shift values for callers that pass by position.
		return getParamsArray(pageindex, pagesize,uid,is_pc);
	}

	/**
	 * 获取制作时食谱的列表
	 * 
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getDuringRecipeList(String id, String pageindex, String pagesize, String sort) {
		// Same fixed "" at index 3 as the theme and technique lists. The id is the first entry and
		// the two paging values follow it.
		return getParamsArray(id, pageindex, pagesize, "", sort);
	}
	
	/**
	 * 获取标签食谱的数目
	 * 
	 * @param tid
	 * @return
	 */
	public static ArrayList<String> getTagRecipeNum(String tid) {
		return getParamsArray(tid);
	}

	/**
	 * Five entries: tag id, paging, uid, sort. No fixed filler is inserted, unlike
	 * getIngredientRecipeList.
	 */
	public static ArrayList<String> getTagRecipeList(String tid, String pageindex, String pagesize, String uid,
			String sort) {
		// Matches the five-entry search layout: id, page index, page size, uid, sort.
		return getParamsArray(tid, pageindex, pagesize, uid, sort);
	}

	
	/**
	 * 列出包的数目
	 * 
	 * @return
	 */
	public static ArrayList<String> getRecommendCollectNum() {
		return getParamsArray();
	}

	/**
	 * 列出包--id表示用户
	 * 
	 * @param type
	 *            表示类型 pageIndex 分页
	 * @return
	 */
	public static ArrayList<String> getRecommendCollectList(String pageindex, String pagesize, String type, String uid,
			String dataType) {
		// Paging comes first here, then type, uid and dataType.
		return getParamsArray(pageindex, pagesize, type, uid, dataType);
	}

	/**
	 * 列出包--id表示用户
	 * 
	 * @param type
	 *            表示类型 pageIndex 分页
	 * @return
	 */
	public static ArrayList<String> getRecommendCollectList(String pageindex, String pagesize, String type, String uid) {
		// This overload leaves out dataType entirely, giving four entries instead of five. Nothing
		// fills the missing fifth slot.
		return getParamsArray(pageindex, pagesize, type, uid);
	}

	/**
	 * 食谱包里面的数目
	 * 
	 * @param cid
	 * @return
	 */
	public static ArrayList<String> getCollectRecipeNum(String cid) {
		return getParamsArray(cid);
	}

	/**
	 * 食谱包里面的食谱列表
	 * 
	 * @param cid
	 * @param pageindex
	 * @param pagesize
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getCollectRecipeList(String cid, String pageindex, String pagesize, String uid) {
		return getParamsArray(cid, pageindex, pagesize, uid);
	}

	/**
	 * 获取用户的搭配本列表数目
	 * 
	 * @return
	 */
	public static ArrayList<String> getCustomCollectNum() {
		return getParamsArray();
	}

	/**
	 * 我的搭配本列表
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getCustomCollectList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 食材搜索-推荐
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> getIngredientRecipeNum(String id) {
		return getParamsArray(id);
	}

	/**
	 * 食材搜索-推荐列表
	 * 
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 * @param uid
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getIngredientRecipeList(String id, String pageindex, String pagesize, String uid,
			String sort) {
		// The literal "false" is fixed at index 4, so sort is always the sixth entry. For example,
		// ("3", "1", "20", "u1", "new") yields ["3", "1", "20", "u1", "false", "new"].
		return getParamsArray(id, pageindex, pagesize, uid, "false", sort);
	}

	/**
	 * 拼音获取
	 * 
	 * @param name
	 * @param pageindex
	 * @param pagesize
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getIngredientRecipeListByPinyin(String name, String pageindex, String pagesize,
			String sort) {
		// This variant takes no uid. "" fills index 3 and "false" fills index 4, so its six
		// entries line up with getIngredientRecipeList.
		return getParamsArray(name, pageindex, pagesize, "", "false", sort);
	}

	/**
	 * 广告位数目
	 * 
	 * @return
	 */
	public static ArrayList<String> getAdMagicNum() {
		return getParamsArray();
	}

	/**
	 * 美味广告位
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getAdMagicList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 订阅
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getAdFormsList(String type) {
		return getParamsArray(type);
	}

	/**
	 * 订阅广告位广告列表
	 * 
	 * @param app
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getMscAdMagicList(String app, String pageindex, String pagesize) {
		// app comes before paging.
		return getParamsArray(app, pageindex, pagesize);
	}

	/**
	 * 获取新广告信息
	 * 
	 * @return
	 */
	public static ArrayList<String> getAdNewInfo() {
		return getParamsArray();
	}

	/**
	 * 食谱举报数目
	 * 
	 * @param rid
	 * @return
	 */
	public static ArrayList<String> getRecipeReportNum(String rid) {
		return getParamsArray(rid);
	}

	/**
	 * 食谱举报列表
	 * 
	 * @param rid
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> getRecipeReportList(String rid, String pageindex, String pagesize) {
		return getParamsArray(rid, pageindex, pagesize);
	}

	/**
	 * 食谱举报的详情
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getReportDetail(String rid, String uid) {
		return getParamsArray(rid, uid);
	}

	/**
	 * 添加食谱的举报
	 * 
	 * @param uid
	 * @param username
	 * @param recipeId
	 * @param message
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> addRecipeReport(String uid, String username, String recipeId, String message,
			String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Entries are keyed by name, so put order does not matter. A null is stored as "", so all
		// five keys are always present.
		map.put("uid", uid == null ? "" : uid);
		map.put("username", username == null ? "" : username);
		// The recipe id goes under the key "id", not a recipe-specific key.
		map.put("id", recipeId == null ? "" : recipeId);
		map.put("message", message == null ? "" : message);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 获取用户的举报数目
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserReportNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 用户举报列表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getUserReportList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	/**
	 * PDF转换成百度云上云
	 * 
	 * @param rid
	 * @param access_token
	 * @return
	 */
	public static ArrayList<String> pdfUploadBaidupcs(String rid, String access_token) {
		// Record id, then the access token, both passed through as given.
		return getParamsArray(rid, access_token);
	}

	/**
	 * 用户退出登陆接口
	 * 
	 * @return
	 */
	public static ArrayList<String> quitLogin() {
		return getParamsArray();
	}

	/**
	 * 用户登陆接口
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static ArrayList<String> userLogin(String username, String password) {
		// Username, then password. Nulls become "" like every other entry.
		return getParamsArray(username, password);
	}

	/**
	 * 用户注册
	 * 
	 * @param username
	 * @param password
	 * @param email
	 * @param befrom
	 * @return
	 */
	public static ArrayList<String> userReg(String username, String password, String email, String befrom) {
		// Four entries in the order username, password, email, befrom.
		return getParamsArray(username, password, email, befrom);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserInfo(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 用户地址修改接口
	 * 
	 * @param uid
	 * @param provice
	 * @param city
	 * @return
	 */
	public static ArrayList<String> updateUserAddress(String uid, String provice, String city) {
		return getParamsArray(uid, provice, city);
	}

	/**
	 * 用户出生地修改接口
	 * 
	 * @param uid
	 * @param provice
	 * @param city
	 * @return
	 */
	public static ArrayList<String> updateUserBirthAddress(String uid, String provice, String city) {
		return getParamsArray(uid, provice, city);
	}

	/**
	 * 更新用户头像接口
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> updateUserAvatar(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 用户背景接口
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> updateUserBackground(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 更新用户性别接口
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> updateUserSex(String uid, String sex) {
		return getParamsArray(uid, sex);
	}

	/**
	 * 更新用户签名接口
	 * 
	 * @return
	 */
	public static ArrayList<String> updateUserSign(String uid, String sign) {
		return getParamsArray(uid, sign);
	}

	/**
	 * 更新用户邮箱接口
	 * 
	 * @param uid
	 * @param emil
	 * @return
	 */
	public static ArrayList<String> updateUserEmail(String uid, String emil) {
		return getParamsArray(uid, emil);
	}

	/**
	 * 获取某个食谱的评论列表
	 * 
	 * @param rid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getRecipeCommentListByOS(String rid, String pageIndex, String pageSize) {
		return getParamsArray(rid, pageIndex, pageSize);
	}

	/**
	 * 获取某个食谱的评论数目
	 * 
	 * @param rid
	 * @return
	 */
	public static ArrayList<String> getRecipeCommentNum(String rid) {
		return getParamsArray(rid);
	}

	/**
	 * 添加食谱的评论
	 * 
	 * @param recipeId
	 * @param authorid
	 * @param author
	 * @param message
	 * @param ccid
	 * @param cuid
	 * @param cuname
	 * @param cmessage
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> addRecipeCommentByOS(String recipeId, String authorid, String author,
			String message, String ccid, String cuid, String cuname, String cmessage, String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The target id goes under "id". The blog, pai and report comment builders below use the
		// same nine keys and differ only in which id fills "id".
		map.put("id", recipeId == null ? "" : recipeId);
		map.put("authorid", authorid == null ? "" : authorid);
		map.put("author", author == null ? "" : author);
		map.put("message", message == null ? "" : message);

		// The four c-prefixed keys are always present, even when all are null, because each null
		// becomes "".
		map.put("ccid", ccid == null ? "" : ccid);
		map.put("cuid", cuid == null ? "" : cuid);
		map.put("cuname", cuname == null ? "" : cuname);
		map.put("cmessage", cmessage == null ? "" : cmessage);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 添加日记评论
	 * 
	 * @param blogId
	 * @param authorid
	 * @param author
	 * @param message
	 * @param ccid
	 * @param cuid
	 * @param cuname
	 * @param cmessage
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> addBlogCommentByOS(String blogId, String authorid, String author,
			String message, String ccid, String cuid, String cuname, String cmessage, String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Same nine keys as addRecipeCommentByOS, with the blog id under "id".
		map.put("id", blogId == null ? "" : blogId);
		map.put("authorid", authorid == null ? "" : authorid);
		map.put("author", author == null ? "" : author);
		map.put("message", message == null ? "" : message);

		map.put("ccid", ccid == null ? "" : ccid);
		map.put("cuid", cuid == null ? "" : cuid);
		map.put("cuname", cuname == null ? "" : cuname);
		map.put("cmessage", cmessage == null ? "" : cmessage);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 评论信息
	 * 
	 * @param paiId
	 * @param authorid
	 * @param author
	 * @param message
	 * @param ccid
	 * @param cuid
	 * @param cuname
	 * @param cmessage
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> addPaiCommentByOS(String paiId, String authorid, String author,
			String message, String ccid, String cuid, String cuname, String cmessage, String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Same nine keys, with the pai id under "id".
		map.put("id", paiId == null ? "" : paiId);
		map.put("authorid", authorid == null ? "" : authorid);
		map.put("author", author == null ? "" : author);
		map.put("message", message == null ? "" : message);

		map.put("ccid", ccid == null ? "" : ccid);
		map.put("cuid", cuid == null ? "" : cuid);
		map.put("cuname", cuname == null ? "" : cuname);
		map.put("cmessage", cmessage == null ? "" : cmessage);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 获取举报的评论列表
	 * 
	 * @param rid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getReportCommentListByOS(String rid, String pageIndex, String pageSize) {
		return getParamsArray(rid, pageIndex, pageSize);
	}

	/**
	 * 获取举报的评论数目
	 * 
	 * @param rid
	 * @return
	 */
	public static ArrayList<String> getReportCommentNum(String rid) {
		return getParamsArray(rid);
	}

	/**
	 * 添加举报的评论
	 * 
	 * @param reportId
	 * @param authorid
	 * @param author
	 * @param message
	 * @param ccid
	 * @param cuid
	 * @param cuname
	 * @param cmessage
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> addReportCommentByOS(String reportId, String authorid, String author,
			String message, String ccid, String cuid, String cuname, String cmessage, String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Same nine keys, with the report id under "id".
		map.put("id", reportId == null ? "" : reportId);
		map.put("authorid", authorid == null ? "" : authorid);
		map.put("author", author == null ? "" : author);
		map.put("message", message == null ? "" : message);

		map.put("ccid", ccid == null ? "" : ccid);
		map.put("cuid", cuid == null ? "" : cuid);
		map.put("cuname", cuname == null ? "" : cuname);
		map.put("cmessage", cmessage == null ? "" : cmessage);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 删除某个评论
	 * 
	 * @param commentId
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> delComment(String commentId, String uid) {
		return getParamsArray(commentId, uid);
	}

	
	
	/**
	 * 获取精选晒图评论列表信息
	 * 
	 * @param pid
	 * @param pageIndex
	 * @param pageSize
	 * @param sort
	 * @param onlyAuother
	 * @return
	 */
	public static ArrayList<String> getPaiCommentListByOS(String pid, String pageIndex, String pageSize, String sort,String onlyAuother) {
		// Five entries. sort and the author-only flag follow the paging values.
		return getParamsArray(pid, pageIndex, pageSize,sort,onlyAuother);
	}
	
	/**
	 * 获取精选晒图评论数目
	 * 
	 * @param pid
	 * @return
	 */
	public static ArrayList<String> getPaiCommentNum(String pid) {
		return getParamsArray(pid);
	}

	
	/**
	 * 获取日记评论列表
	 * 
	 * @param bid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> comment_getBlogCommentListByOS(String bid, String pageIndex, String pageSize) {
		return getParamsArray(bid, pageIndex, pageSize);
	}
	
	/**
	 * 获取日记评论数目
	 * 
	 * @param bid
	 * @return
	 */
	public static ArrayList<String> getBlogCommentNum(String bid) {
		return getParamsArray(bid);
	}
	
	
	
	
	
	/**
	 * 注册推送
	 * 
	 * @param device
	 * @param os
	 * @param app
	 * @param uid
	 * @param baiduUid
	 * @param channel
	 * @return
	 */
	public static ArrayList<String> deviceReg(String device, String os, String app, String uid, String baiduUid,
			String channel) {
		// Six entries, with baiduUid at index 4, before channel.
		return getParamsArray(device, os, app, uid, baiduUid, channel);
	}

	/**
	 * 添加推送分组
	 * 
	 * @param openudid
	 * @param groupname
	 * @return
	 */
	public static ArrayList<String> setPushGroup(String openudid, String groupname) {
		return getParamsArray(openudid, groupname);
	}

	/**
	 * 获取客户端网络ip接口
	 * 
	 * @return
	 */
	public static ArrayList<String> getClientIp() {
		// Sends an empty list.
		return getParamsArray();
	}

	/**
	 * 新浪登陆
	 * 
	 * @param openid
	 * @param token
	 * @param expires
	 * @param nickname
	 * @param befrom
	 * @return
	 */

	public static HashMap<String, String> sinaAppLogin(String openid, String token, String expires, String nickname,
			String befrom) {
		// This is a HashMap, so iteration order is not the put order and nothing can rely on key
		// order.
		HashMap<String, String> map = new HashMap<String, String>();
		// The Sina, QQ and QQ weibo builders produce the same five keys. Only the endpoint
		// constant used with them tells them apart.
		map.put("openid", openid == null ? "" : openid);
		map.put("token", token == null ? "" : token);
		map.put("expires", expires == null ? "" : expires);
		map.put("nickname", nickname == null ? "" : nickname);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 腾讯登陆
	 * 
	 * @param openid
	 * @param token
	 * @param expires
	 * @param nickname
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> qqAppLogin(String openid, String token, String expires, String nickname,
			String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Same five keys as sinaAppLogin.
		map.put("openid", openid == null ? "" : openid);
		map.put("token", token == null ? "" : token);
		map.put("expires", expires == null ? "" : expires);
		map.put("nickname", nickname == null ? "" : nickname);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * Same five keys as the other two login builders. Only the endpoint constant sent with it
	 * differs.
	 */
	public static HashMap<String, String> qqweiboAppLogin(String openid, String token, String expires, String nickname,
			String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Each null becomes "", so all five keys are always present.
		map.put("openid", openid == null ? "" : openid);
		map.put("token", token == null ? "" : token);
		map.put("expires", expires == null ? "" : expires);
		map.put("nickname", nickname == null ? "" : nickname);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 绑定第三方接口
	 * 
	 * @param uid
	 * @param openid
	 * @param token
	 * @param expires
	 * @param nickname
	 * @param befrom
	 * @return
	 */
	public static HashMap<String, String> bingApp(String uid, String openid, String token, String expires,
			String nickname, String befrom) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The bind map is the login map plus "uid", six keys in all.
		map.put("uid", uid == null ? "" : uid);
		map.put("openid", openid == null ? "" : openid);
		map.put("token", token == null ? "" : token);
		map.put("expires", expires == null ? "" : expires);
		map.put("nickname", nickname == null ? "" : nickname);
		map.put("befrom", befrom == null ? "" : befrom);
		return map;
	}

	/**
	 * 获取推荐应用的数目
	 * 
	 * @param platform
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getRecommendAppNum(String platform, String type) {
		return getParamsArray(platform, type);
	}

	/**
	 * 获取推荐应用的列表
	 * 
	 * @param platform
	 * @param pageIndex
	 * @param pageSize
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getRecommendAppList(String platform, String pageIndex, String pageSize, String type) {
		return getParamsArray(platform, pageIndex, pageSize, type);
	}

	/**
	 * 获取广告应用的数量
	 * 
	 * @param platform
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getAdAppNum(String platform, String type) {
		return getParamsArray(platform, type);
	}

	/**
	 * 获取广告应用的列表
	 * 
	 * @param platform
	 * @param pageIndex
	 * @param pageSize
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getAdAppList(String platform, String pageIndex, String pageSize, String type) {
		return getParamsArray(platform, pageIndex, pageSize, type);
	}

	/**
	 * 检测精灵版本
	 * 
	 * @param nowversion
	 * @return
	 */
	public static ArrayList<String> checkVersionSprite(String nowversion) {
		return getParamsArray(nowversion);
	}

	/**
	 * 检测msc版本
	 * 
	 * @param nowversion
	 * @return
	 */
	public static ArrayList<String> checkVersionMsc(String nowversion) {
		return getParamsArray(nowversion);
	}

	/**
	 * 同步下载的食谱
	 * 
	 * @param rids
	 * @param uid
	 * @return
	 */
	public static ArrayList<Object> recipeDownSyn(ArrayList<String> rids, String uid) {
		ArrayList<Object> list = new ArrayList<Object>();
		// The id list is added as one element, not flattened, so the result always has exactly two
		// entries: [rids, uid]. Neither value is replaced when null.
		list.add(rids);
		list.add(uid);
		return list;
	}

	/**
	 * 同步下载的食材
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> ingredientDownSyn(String rid, String uid) {
		return getParamsArray(rid, uid);
	}

	/**
	 * 删除下载的食谱
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> deleteDownRecipe(String rid, String uid) {
		return getParamsArray(rid, uid);
	}

	/**
	 * 删除下载的食材
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> deleteDownIngredient(String rid, String uid) {
		return getParamsArray(rid, uid);
	}

	/**
	 * 添加食谱喜欢
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addRecipeLike(String rid, String uid) {
		// The third entry is read from MSCEnvironment at each call, so a change to that value
		// affects later requests. A null from it becomes "" in getParamsArray.
		return getParamsArray(rid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * 添加举报喜欢
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addReportLike(String rid, String uid) {
		// Three entries, like addRecipeLike: id, uid, then the befrom value from MSCEnvironment.
		return getParamsArray(rid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * 添加精选晒图喜欢
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addPaiLike(String rid, String uid) {
		// Three entries, the third taken from MSCEnvironment at call time.
		return getParamsArray(rid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * 添加日记喜欢
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addBlogLike(String rid, String uid) {
		// Three entries, the third taken from MSCEnvironment at call time.
		return getParamsArray(rid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * No doc comment of its own, but it builds the same three-entry list as the other like
	 * builders.
	 */
	public static ArrayList<String> addCollectLike(String rid, String uid) {
		// id, uid, then the befrom value read from MSCEnvironment.
		return getParamsArray(rid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * 获取食谱的喜欢数目
	 * 
	 * @param rid
	 * @return
	 */
	public static ArrayList<String> getRecipeLikeUserNum(String rid) {
		return getParamsArray(rid);
	}

	/**
	 * 获取食谱的喜欢列表
	 * 
	 * @param rid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getRecipeLikeUserList(String rid, String pageIndex, String pageSize) {
		return getParamsArray(rid, pageIndex, pageSize);
	}

	/**
	 * 获取举报的喜欢数目
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> getReportLikeUserNum(String id) {
		return getParamsArray(id);
	}

	/**
	 * 获取举报的喜欢列表
	 * 
	 * @param id
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getReportLikeUserList(String id, String pageIndex, String pageSize) {
		return getParamsArray(id, pageIndex, pageSize);
	}

	/**
	 * 获取精华晒图的喜欢数目
	 * 
	 * @param paiid
	 * @return
	 */
	public static ArrayList<String> getPaiLikeUserNum(String paiid) {
		return getParamsArray(paiid);
	}

	/**
	 * 获取精华晒图的喜欢列表
	 * 
	 * @param paiid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getPaiLikeUserList(String paiid, String pageIndex, String pageSize) {
		return getParamsArray(paiid, pageIndex, pageSize);
	}

	/**
	 * 添加消息反馈
	 * 
	 * @param uid
	 * @param comment
	 * @param contact
	 * @param befrom
	 * @param appname
	 * @param appver
	 * @param osver
	 * @param devicename
	 * @return
	 */
	public static HashMap<String, String> addUserFeedBack(String uid, String comment, String contact, String befrom,
			String appname, String appver, String osver, String devicename) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid == null ? "" : uid);
		// The comment argument is stored under "message". Renaming the key to match the parameter
		// name would change what is sent.
		map.put("message", comment == null ? "" : comment);
		map.put("contact", contact == null ? "" : contact);
		map.put("befrom", befrom == null ? "" : befrom);

		// The four app and device keys are always present, "" when null, alongside uid, message,
		// contact and befrom.
		map.put("appname", appname == null ? "" : appname);
		map.put("appver", appver == null ? "" : appver);
		map.put("osver", osver == null ? "" : osver);
		map.put("devicename", devicename == null ? "" : devicename);
		return map;
	}

	public static ArrayList<String> getFeedUserList(String type, String uid, String pageIndex, String pageSize) {
		// type comes before uid, then page index and page size.
		return getParamsArray(type, uid, pageIndex, pageSize);
	}

	/**
	 * 食谱反馈列表接口
	 * 
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getFeedList(String type, String pageIndex, String pageSize) {
		// Same as getFeedUserList without uid.
		return getParamsArray(type, pageIndex, pageSize);
	}

	/**
	 * 添加收藏夹
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addRecipeFav(String rid, String uid) {
		// The recipe favourite sends befrom as a third entry. The blog and pai favourite builders
		// below send only two entries.
		return getParamsArray(rid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * 添加搭配收藏
	 * 
	 * @param cid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addCollectFav(String cid, String uid) {
		// Three entries: collect id, uid, then befrom from MSCEnvironment.
		return getParamsArray(cid, uid, MSCEnvironment.get_befrom());
	}

	/**
	 * 获取收藏夹数目
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserFavRecipeNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 获取收藏夹列表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @param myuid
	 * @return
	 */
	public static ArrayList<String> getUserFavRecipeList(String uid, String pageIndex, String pageSize, String myuid) {
		// The owner uid comes first and the viewer myuid last. The pai, blog and collect favourite
		// lists use the same order.
		return getParamsArray(uid, pageIndex, pageSize, myuid);
	}

	/**
	 * 是否收藏过
	 * 
	 * @param cid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> isUserFavCollect(String cid, String uid) {
		return getParamsArray(cid, uid);
	}

	/**
	 * 获取搭配本数目
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserFavCollectNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 获取搭配的列表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @param myuid
	 * @return
	 */
	public static ArrayList<String> getUserFavCollectList(String uid, String pageIndex, String pageSize, String myuid) {
		return getParamsArray(uid, pageIndex, pageSize, myuid);
	}

	/**
	 * 删除食谱的收藏
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> delRecipeFav(String rid, String uid) {
		return getParamsArray(rid, uid);
	}

	/**
	 * 删除搭配的收藏
	 * 
	 * @param cid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> delCollectFav(String cid, String uid) {
		return getParamsArray(cid, uid);
	}

	/**
	 * 删除收藏的日记
	 * 
	 * @param cid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> delBlogFav(String cid, String uid) {
		return getParamsArray(cid, uid);
	}

	/**
	 * 删除收藏的精选晒图
	 * 
	 * @param cid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> delPaiFav(String cid, String uid) {
		return getParamsArray(cid, uid);
	}

	/**
	 * 用户收藏精华晒图数目
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserFavPaiNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 用户收藏精华晒图列表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @param myuid
	 * @return
	 */
	public static ArrayList<String> getUserFavPaiList(String uid, String pageIndex, String pageSize, String myuid) {
		return getParamsArray(uid, pageIndex, pageSize, myuid);
	}

	/**
	 * 用户收藏的日记数目
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserFavBlogNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 用户收藏的日记列表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @param myuid
	 * @return
	 */
	public static ArrayList<String> getUserFavBlogList(String uid, String pageIndex, String pageSize, String myuid) {
		return getParamsArray(uid, pageIndex, pageSize, myuid);
	}

	/**
	 * @param blogid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addBlogFav(String blogid, String uid) {
		// Only two entries, with no befrom, unlike addRecipeFav and addCollectFav.
		return getParamsArray(blogid, uid);
	}

	/**
	 * @param paiid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> addPaiFav(String paiid, String uid) {
		// Only two entries, with no befrom, the same as addBlogFav.
		return getParamsArray(paiid, uid);
	}

	public static ArrayList<String> getNotificationNumByOs(String uid) {
		// uid is the only entry. The list builder below adds paging after it.
		return getParamsArray(uid);
	}

	public static ArrayList<String> getNotificationListByOs(String uid, String pageIndex, String pageSize) {
		// uid, then page index and page size.
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getUserNotificationNoticeCount() {
		// No uid is sent, unlike the per-category notification counts below.
		return getParamsArray();
	}

	/**
	 * No uid either; only page index and page size.
	 */
	public static ArrayList<String> getUserNotificationNoticeList(String pageIndex, String pageSize) {
		return getParamsArray(pageIndex, pageSize);
	}

	public static ArrayList<String> getUserNotificationCommentCount(String uid) {
		// uid is the only entry, the same as the other per-category counts.
		return getParamsArray(uid);
	}

	public static ArrayList<String> getUserNotificationCommentList(String uid, String pageIndex, String pageSize) {
		// uid, then page index and page size, the layout shared by every per-category notification
		// list.
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getUserNotificationFavCount(String uid) {
		return getParamsArray(uid);
	}

	public static ArrayList<String> getUserNotificationFavList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getUserNotificationSystemCount(String uid) {
		return getParamsArray(uid);
	}

	public static ArrayList<String> getUserNotificationSystemList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getUserNotificationOtherCount(String uid) {
		// uid is the only entry, as in the other per-category notification counts.
		return getParamsArray(uid);
	}

	public static ArrayList<String> getUserNotificationOtherList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> delNotificationInfo(String icon, String id) {
		// icon is sent first and id second.
		return getParamsArray(icon, id);
	}

	/**
	 * 获取私信信息
	 * 
	 * @param uid
	 * @param myuid
	 * @param pageindex
	 * @param pagesize
	 * @param lastpid
	 * @return
	 */
	public static ArrayList<String> getUserMessageInfo(String uid, String myuid, String pageindex, String pagesize,
			String lastpid) {
		// Five entries. lastpid comes after the paging values.
		return getParamsArray(uid, myuid, pageindex, pagesize, lastpid);
	}

	/**
	 * 删除私信
	 * 
	 * @param id
	 * @param myuid
	 * @return
	 */
	public static ArrayList<String> delUserMessage(String id, String myuid) {
		// Message id first, then myuid.
		return getParamsArray(id, myuid);
	}

	/**
	 * 添加私信，pid为空时默认为"0"
	 * 
	 * @param pid
	 * @param uid
	 * @param message
	 * @param ruid
	 * @param platform
	 * @return
	 */
	public static HashMap<String, String> addUserMessage(String pid, String uid, String message, String ruid,
			String platform) {
		HashMap<String, String> table = new HashMap<String, String>();
		// Only null becomes "0". An empty string passes through as "". Every other key in this map
		// falls back to "" instead.
		table.put("pid", pid == null ? "0" : pid);
		table.put("uid", uid == null ? "" : uid);
		table.put("message", message == null ? "" : message);
		table.put("ruid", ruid == null ? "" : ruid);
		table.put("platform", platform == null ? "" : platform);
		return table;
	}

	public static ArrayList<String> getUserVisitorList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getUserVisitorListOS(String cuid, String uid, String pageIndex, String pageSize) {
		// cuid comes first and uid second, unlike the uid-first layout of getUserVisitorList.
		return getParamsArray(cuid, uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getUserVisitorNum(String uid) {
		return getParamsArray(uid);
	}

	public static ArrayList<String> getUserBlogList(String uid, String pageIndex, String pageSize, String myuid) {
		return getParamsArray(uid, pageIndex, pageSize, myuid);
	}

	public static ArrayList<String> getUserBlogNum(String uid) {
		return getParamsArray(uid);
	}

	public static ArrayList<String> getBlogInfoById(String blogid, String myuid) {
		return getParamsArray(blogid, myuid);
	}

	public static ArrayList<String> getFollowedMyUserList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getFollowedMyUserListOS(String cuid, String uid, String pageIndex, String pageSize) {
		// Same cuid-first layout as getUserVisitorListOS.
		return getParamsArray(cuid, uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getMyFollowingUserList(String uid, String pageIndex, String pageSize) {
		return getParamsArray(uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getMyFollowingUserListOS(String cuid, String uid, String pageIndex, String pageSize) {
		// Same cuid-first layout as getFollowedMyUserListOS.
		return getParamsArray(cuid, uid, pageIndex, pageSize);
	}

	public static ArrayList<String> getfollowingcount(String uid) {
		return getParamsArray(uid);
	}

	public static ArrayList<String> getfollowedcount(String uid) {
		return getParamsArray(uid);
	}

	public static ArrayList<String> followUser(String uid, String attentionUserId) {
		// The acting user's uid comes first, then the user being followed. unFollowUser and
		// isMutualUser use the same order.
		return getParamsArray(uid, attentionUserId);
	}

	public static ArrayList<String> unFollowUser(String uid, String attentionUserId) {
		// Same two-entry order as followUser.
		return getParamsArray(uid, attentionUserId);
	}

	public static ArrayList<String> isMutualUser(String uid, String attentionUserId) {
		// Same two-entry order as followUser.
		return getParamsArray(uid, attentionUserId);
	}

	public static ArrayList<String> getPaiNum() {
		return getParamsArray();
	}

	public static ArrayList<String> getPaiList(String pageIndex, String pageSize, String myuid) {
		// Paging comes first and the viewer uid last.
		return getParamsArray(pageIndex, pageSize, myuid);
	}

	/**
	 * 精选晒图热门数目
	 * 
	 * @param type
	 * @return
	 */

	public static ArrayList<String> getHotPaiNum(String type) {
		return getParamsArray(type);
	}

	/**
	 * 获取热门精选晒图列表
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param uid
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getHotPaiList(String pageIndex, String pageSize, String uid, String type) {
		// Paging first and type last. getHotPaiNum sends type as its only entry.
		return getParamsArray(pageIndex, pageSize, uid, type);
	}

	public static ArrayList<String> getPaiUserNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 获取用户的精选晒图列表
	 * 
	 * @param uid 用户的id
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param myuid 当前登陆的id
	 * @param sort
	 * @return
	 */
	public static ArrayList<String> getPaiListByUid(String uid, String pageIndex, String pageSize, String myuid,
			String sort) {
		// The literal "true" sits at index 4, between myuid and sort, giving six entries. Callers
		// cannot change it.
		return getParamsArray(uid, pageIndex, pageSize, myuid, "true", sort);
	}

	/**
	 * 
	 * @param pid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getPaiInfoById(String pid, String uid) {
		return getParamsArray(pid, uid);
	}

	/**
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getPaiTipsList(String uid) {
		// uid is the only entry.
		return getParamsArray(uid);
	}

	/**
	 * 获取热门的精选晒图
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getHotPaiListByDetail(String pageIndex, String pageSize, String uid) {
		return getParamsArray(pageIndex, pageSize, uid);
	}

	/**
	 * 生动的精选晒图
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getLivelyPaiList(String pageIndex, String pageSize, String uid) {
		return getParamsArray(pageIndex, pageSize, uid);
	}

	
	/**
	 * 获取tip列表
	 * 
	 * @param id
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> getPaiTipsListById(String id, String uid, String pageIndex, String pageSize) {
		// id, uid, then paging.
		return getParamsArray(id, uid, pageIndex, pageSize);
	}

	/**
	 * 获取用户个人设置
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getUserSetting(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 编辑个人设置接口
	 * 
	 * @param uid
	 * @param system
	 * @return
	 */
	public static ArrayList<Object> editUserSetting(String uid, String system, String comment, String fav,
			String others,String privately,String likes,String follow) {
		ArrayList<Object> list = new ArrayList<Object>();
		// Unlike every other builder here, nothing is replaced when null. A null setting is stored
		// in the map as a null value.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("system", system);
		data.put("comment", comment);
		data.put("fav", fav);
		data.put("others", others);
		data.put("privately", privately);
		data.put("likes", likes);
		data.put("follow", follow);
		// uid goes first and the settings map second, giving a two-entry list of a String and a
		// map. That mix is why the return type is ArrayList<Object>. A null uid is added as null.
		list.add(uid);
		list.add(data);

		return list;
	}

	/**
	 * 是否显示广告
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<String> getModelState(String type) {
		return getParamsArray(type);
	}

	/**
	 * 用户签到接口
	 * 
	 * @param uid
	 * @param userName
	 * @return
	 */
	public static ArrayList<String> user_miniSign(String uid, String userName) {
		// uid, then the user name.
		return getParamsArray(uid, userName);
	}

	/**
	 * 获取用户是否签到
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> user_getUserIsSign(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 获取用户周签到的天数
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> user_getUserWeekSignNum(String uid) {
		return getParamsArray(uid);
	}

	/**
	 * 获取正在做的活动
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> event_getActivityIngList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取即将要做的活动
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> event_getActivityWillList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取已经结束的活动
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> event_getActivityEdList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取零元购商城活动
	 * 
	 * @param type
	 * @return
	 */
	public static ArrayList<String> zero_getZeroShopCount(String type) {
		return getParamsArray(type);
	}

	public static ArrayList<String> zero_getZeroShopIngList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	public static ArrayList<String> zero_getZeroShopWillList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	public static ArrayList<String> zero_getZeroShopEdList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	/**
	 * 获取商品活动详情
	 * 
	 * @param id
	 * @return
	 */
	public static ArrayList<String> event_getActivityDetail(String id) {
		return getParamsArray(id);
	}

	public static ArrayList<String> event_getRecipeActivityList() {
		// Sends an empty list.
		return getParamsArray();
	}
	
	public static ArrayList<String> event_getPaiActivityList() {
		// Sends an empty list.
		return getParamsArray();
	}

	/**
	 * 获取活动统计
	 * 
	 * @param activityId
	 * @return
	 */
	public static ArrayList<String> event_getActivityCount(String activityId) {
		return getParamsArray(activityId);
	}

	/**
	 * 获取用户参与活动次数
	 * 
	 * @param uid
	 * @param id
	 * @return
	 */
	public static ArrayList<String> zero_getUserLotteryNumber(String uid, String id) {
		// uid first, then the activity id, the reverse of zero_addZeroNumber.
		return getParamsArray(uid, id);
	}

	public static ArrayList<String> zero_addZeroNumber(String id, String uid, String username, String count) {
		// id comes before uid here, while zero_getUserLotteryNumber sends uid first.
		return getParamsArray(id, uid, username, count);
	}

	/**
	 * 获取零元购进行中活动
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> event_getZeroIngList(String pageindex, String pagesize) {
		return getParamsArray(pageindex, pagesize);
	}

	public static ArrayList<String> zero_draw(String activityid) {
		// The activity id is the only entry.
		return  getParamsArray(activityid);
	}

	/**
	 * 获取个人中心默认地址
	 * 
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> spaceuser_getDefaultAddress(String uid) {
		return getParamsArray(uid);
	
	}

	/**
	 * 
	 * @param uid
	 * @param username
	 * @param tel
	 * @param province
	 * @param city
	 * @param distict
	 * @param address
	 * @param id 活动id
	 * 
	 * @param count
	 * @return
	 */
	public static ArrayList<String> constact_addUserMessage(String uid, String username, String tel, String province,
			String city, String distict, String address, String id, String count) {
		// Nine entries in fixed order. id is the activity id and is followed by count.
		return getParamsArray(uid, username, tel, province, city, distict, address, id, count);
	}

	public static ArrayList<String> event_getActivityInfo(String tid) {
		return  getParamsArray(tid);
	}

	public static ArrayList<String> event_getProductionList(String classid, String activityid, String pageindex, String pagesize) {
		// Four entries: class id, activity id, then paging.
		return getParamsArray(classid, activityid, pageindex, pagesize);
	}
	/**
	 * This two-argument overload sends a two-entry list with no paging values at all, rather than
	 * padding those slots with "".
	 */
	public static ArrayList<String> event_getProductionList(String classid, String activityid) {
		return getParamsArray(classid, activityid);
	}
	
	public static ArrayList<String> event_getAllProductionList(String classid, String tid, String pageindex, String pagesize) {
		// tid takes the second slot that activityid takes in event_getProductionList.
		return getParamsArray(classid, tid, pageindex, pagesize);
	}

	/**
	 * 
	 * @param classid 分类id
	 * @param activityid
	 * @param pageindex
	 * @param pagesize
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> event_getChildActivityList(String classid, String activityid, String pageindex, String pagesize,String uid) {
		// uid is the last entry, after the paging values.
		return getParamsArray(classid, activityid, pageindex, pagesize,uid);
	}

	public static ArrayList<String> pai_delPaiById(String pid, String uid) {
		return getParamsArray(pid, uid);
	}

	public static ArrayList<String> collect_getCollectBlogList(String cid, String pageindex, String pagesize, String uid) {
		// Collection id, paging, then viewer uid.
		return getParamsArray(cid,pageindex,pagesize,uid);
	}

	public static ArrayList<String> collect_getCollectPaiList(String cid, String pageindex, String pagesize, String uid) {
		// Same layout as collect_getCollectBlogList.
		return getParamsArray(cid,pageindex,pagesize,uid);
	}

	public static ArrayList<String> collect_getCurrentCollectInfoById(String cid) {
		return getParamsArray(cid);
	}

	public static ArrayList<String> reportclient_addClientReport(String type, String report_into, String report_id, String uid, String userName, String brfrom, String platfrom) {
		// Seven positional entries: type first and the platform last.
		return getParamsArray(type, report_into, report_id, uid, userName, brfrom, platfrom);
	}

	/**
	 * The capital C matches the value of CLIENT_GETMSCHOMEDATA. The list is empty.
	 */
	public static ArrayList<String> Client_getMSCHomeData() {
		return getParamsArray();
	}
	
	public static ArrayList<String> addUserAddress(String uid, String username, String realname, String tel,
			String province,String city, String district, String address){
		// Eight positional entries. realname and tel come before the region fields.
		return getParamsArray(uid,username,realname,tel,province,city,district,address);
	}
	
	/**
	 * 获得推荐的9个美妆
	 * @return
	 */
	public static ArrayList<String> mofang_recommend9Mofang(){
		return getParamsArray();
	}
	
	/**
	 * 摇一摇
	 * @param num
	 * @return
	 */
	public static ArrayList<String> mofang_shark(String num){
		return getParamsArray(num);
	}
	
	/**
	 * 美妆列表接口
	 * @param pageIndex
	 * @param pageSize
	 * @param uid
	 * @param type
	 * @return
	 */
	public static ArrayList<String> mofang_mofangList(String pageIndex,String pageSize,String uid,String type){
		return getParamsArray(pageIndex,pageSize,uid,type);
	}
	
	/**
	 * 美妆里详情接口
	 * @param mfid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> mofang_mofangData(String mfid,String uid){
		return getParamsArray(mfid,uid);
	}
	
	/**
	 * 美妆里的攻略接口
	 * @param mfid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> mofang_articleData(String mfid, String pageIndex, String pageSize) {
		return getParamsArray(mfid,pageIndex,pageSize);
	}
	
	/**
	 * 美妆晒单接口
	 * @param mfid
	 * @param pageIndex
	 * @param pageSize
	 * @param uid
	 * @return
	 */
	public  static ArrayList<String> mofang_blogData(String mfid, String pageIndex, String pageSize, String uid){
		return getParamsArray(mfid,pageIndex,pageSize,uid);
	}
	
	/**
	 * 美妆效果接口
	 * @param mfid
	 * @param pageIndex
	 * @param pageSize
	 * @param uid
	 * @return
	 */
	public	static ArrayList<String> mofang_recipeData(String mfid, String pageIndex, String pageSize, String uid){
		return getParamsArray(mfid,pageIndex,pageSize,uid);
	}
	
	/**
	 * 新广告
	 * @param doMain
	 * @return
	 */
	public static ArrayList<String> mofang_adData(String doMain){
		return getParamsArray(doMain);
	}
	
	/**
	 * 美妆收藏
	 * @param mfid 美妆id
	 * @param uid 用户id
	 * @return
	 */
	public static ArrayList<String> mofang_addMofangFav(String mfid,String uid){
		return getParamsArray(mfid,uid);
	}
	
	/**
	 * 美妆喜欢
	 * @param mfid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> mofang_addMofangLike(String mfid,String uid){
		return getParamsArray(mfid,uid);
	}
	
	/**
	 * 减去美妆收藏
	 * @param mfid
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> mofang_delMofangFav(String mfid,String uid){
		return getParamsArray(mfid,uid);
	}
	
	/**
	 * 美妆文章详情接口
	 * @param articleid
	 * @return
	 */
	public static ArrayList<String> mofang_getArticleInfo(String articleid){
		return getParamsArray(articleid);
	}
	
	/**
	 * 食谱vip信息
	 * 
	 * @return
	 */
	public static ArrayList<String> user_member()  {
		return getParamsArray();
	}
	
	/**
	 * 食谱发帖banner
	 * 
	 * @return
	 */
	public static ArrayList<String> recipe_recipeBanner()  {
		return getParamsArray();
	}
	
	
	/**
	 * 首页推荐
	 * 
	 */
	public static ArrayList<String> client_indexRecommend(){
		return getParamsArray();
	}
	
	/**
	 * 精灵入口
	 * 
	 * @return
	 */
	public static ArrayList<String> client_indexEnter() {
		return getParamsArray();
	}
	

	/**
	 * 食材大全
	 * 
	 * @return
	 */
	public static ArrayList<String> client_shicaiData() {
		return getParamsArray();
	}
	

	/**
	 * 精灵分类
	 * 
	 * @return
	 */
	public static ArrayList<String> client_eventData() {
		return getParamsArray();
	}  
	
	
	/**
	 * 
	 * @param type
	 * @param pagerIndex
	 * @param pagerSize
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> client_mama(String type, String pagerIndex, String pagerSize,String uid) {
		// Four entries: type first, then paging, then uid.
		return getParamsArray(type,pagerIndex,pagerSize,uid);
	} 
	public static ArrayList<String> client_hongbei(String type, String pagerIndex, String pagerSize,String uid) {
		// Same four-entry layout as client_mama.
		return getParamsArray(type,pagerIndex,pagerSize,uid);
	}  
	
	
	/**
	 * 食谱发帖enter
	 * 
	 * @return
	 */
	public static ArrayList<String> recipe_recipeEnter() {
		return getParamsArray();
	}  
	
	
	public static ArrayList<String> searchnew(String name,
			String type, String pagerindex, String pagersize) {
		// Four entries. searchhot below uses the same first four and adds sort as a fifth.
		return getParamsArray(name, type,pagerindex,pagersize);
	}  
	/**
	 * 热门搜索
	 * 
	 * @param type 搜索类型
	 * @return
	 */
	public static ArrayList<String> searchhot(String name,
			String type, String pagerindex, String pagersize, String sort) {
		// Five entries; type is the second entry, as the doc comment says.
		return getParamsArray(name, type,pagerindex,pagersize,sort);
	}  
	
	
	
	/**
	 * 用户收藏的美妆列表
	 * 
	 * @return
	 */
	public static ArrayList<String> mofang_getUserFavMofangList(String uid,
			String pagerindex, String pagersize, String myuid) {
		return getParamsArray(uid, pagerindex,pagersize,myuid);
	}  
	
	/**
	 * 搜索背景
	 * 
	 * @return
	 */
	public static ArrayList<String> client_searchBackground() {
		return getParamsArray();
	}  
	
	/**
	 * 找回密码
	 * 
	 * @param mail
	 * @return
	 */
	public static ArrayList<String> user_findpwd(String mail) {
		return getParamsArray(mail);
	}  
	
	/**
	 * 上传接口
	 * 
	 * @param path
	 * @return
	 */
	public static ArrayList<String> upload_uyupload(String path) {
		return getParamsArray(path);
	}  
	
	

	
	/**
	 * 通过晒图的排行榜类型
	 * 
	 * @param  cid
	 * @param type
	 * @param pagerIndex
	 * 
	 * @return
	 */
	public static ArrayList<String> pai_getClassPaiList(String cid,String type,String  pagerIndex) {
		// Three entries: cid, type, then page index. No page size is sent.
		return getParamsArray(cid,type,pagerIndex);
	}  
	
	
	/**
	 * 广告位信息
	 * 
	 * @return
	 */
	public static ArrayList<String> advert_advertre() {
		return getParamsArray();
	}  
	
	
	/**
	 * 获取晒图的tips列表
	 * 
	 * @return
	 */
	public static ArrayList<String> tips_tipsList() {
		return getParamsArray();
	}
	/**
	 * 获取主材料
	 * 
	 * @param keyWord
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static ArrayList<String> ingredient_recipemainingredient(String keyWord, String pageIndex,
			String pageSize) {
		// Keyword, then page index and page size.
		return getParamsArray(keyWord, pageIndex, pageSize);
	}
	/**
	 * 通过tips获取晒图列表
	 * 
	 * @param type 类型
	 * @param pageIndex
	 * @return
	 */
	public static ArrayList<String> getPaiListByTips( String type,String pageIndex) {
		// Two entries: type, then page index. No page size is sent.
		return getParamsArray(type,pageIndex);
	}
	
	/**
	 * 精确功能
	 * 
	 * @param keyword 搜索关键字
	 * 
	 * @return
	 */
	public static ArrayList<String> search_accuratematch(String keyword) {
		return getParamsArray(keyword);
	}
	
	/**
	 * 搜索精确
	 * 
	 * @param keyword 搜索关键字
	 * @param type 搜索类型
	 * 
	 * @return
	 */
	public static ArrayList<String> search_searchaccuratematch(String keyword,String type) {
		// Keyword, then type.
		return getParamsArray(keyword,type);
	}
	
	
	/**
	 * 获取分类置顶晒图
	 * 
	 * @param cid 分类id
	 * 
	 * @return
	 */
	public static ArrayList<String> pai_getClassTopPaiList(String cid) {
		return getParamsArray(cid);
	}
	
	
	/**
	 * 获取精选晒图的大首页的下面小banner
	 * 
	 * @return
	 */
	public static ArrayList<String> advert_getMscAdHome2List() {
		return getParamsArray();
	}
	
	/**
	 * 获取get大首页的rank
	 * 
	 * @return
	 */
	public static ArrayList<String> advert_getMscAdHomeRankList() {
		return getParamsArray();
	}
	
	
	/**
	 * 获取图片相关
	 * 
	 * @return
	 */
	public static ArrayList<String> advert_getMscHomePic() {
		return getParamsArray();
	}
	
	/**
	 * 获取首页热门食材
	 * 
	 * @return
	 */
	public static ArrayList<String> client_getClientIndexHotShiCai() {
		return getParamsArray();
	}
	
	/**
	 * 获取全局置顶晒图
	 * 
	 * @return
	 */
	public static ArrayList<String> pai_getGlobalTopPaiList() {
		return getParamsArray();
	}
	
	/**
	 * 获取全局置顶热门晒图
	 * 
	 * @return
	 */
	public static ArrayList<String> pai_getGlobalTopHotPaiList() {
		return getParamsArray();
	}
	
	
	/**
	 * 主页拉取食谱
	 * 
	 * @return
	 */
	public static ArrayList<String> recipe_getUserSpaceRecipeList(String uid) {
		return getParamsArray(uid);
	}
	
	/**
	 * 主页拉取晒图
	 * 
	 * @return
	 */
	public static ArrayList<String> pai_getUserSpacePaiList(String uid) {
		return getParamsArray(uid);
	}
	
	
	
	/**
	 * 获取用户喜欢的晒图
	 * 
	 * @return
	 */
	public static ArrayList<String> pai_getRedisUserLikePaiId(String uid) {
		return getParamsArray(uid);
	}
	
	
	
	/**
	 * 刷新分类推荐
	 * 
	 * @return
	 */
	public static ArrayList<String> recipe_getRecommendClassifyRecipeList(String sort, String pageIndex,
			String pageSize) {
		// sort comes first here, before the paging values.
		return getParamsArray(sort, pageIndex,pageSize);
	}
	
	/**
	 * 刷新分类推荐本
	 * 
	 * @return
	 */
	public static ArrayList<String> recipe_getRecommendClassifyWeekRecipeList(String pageIndex,
			String pageSize) {
		return getParamsArray(pageIndex,pageSize);
	}
	
	public static ArrayList<String> pai_getUserClassPaiList(String uid,String cid,String pageIndex,String pageSize){
		// uid before cid, then paging.
		return getParamsArray(uid,cid,pageIndex,pageSize);
	}
	
	
	/** 底部广告列表 */

	public static ArrayList<String> advert_getMscFooterAdList() {
		return getParamsArray();
	}
	
	
	/**
	 * 上传食谱
	 * 
	 * @return
	 */
	public static ArrayList<String> recipe_uploadRecipe(String json) {
		// The JSON text is sent as one string entry. It is not parsed or checked here, and a null
		// becomes "".
		return getParamsArray(json);
	}
	
	
	
	    /**
		 * 发表步骤
		 * 
		 * @param id
		 * @param stepnote
		 * @param idx
		 * @param isedit
		 * @param stepid
		 * @param isDelPic
		 * @return
		 */
		public static ArrayList<String> recipe_addClientRecipeStepsById(String id,
				String stepnote, String idx, String isedit, String stepid,String isDelPic) {
			// Six entries, with isedit at index 3 between idx and stepid. The edit form below
			// leaves isedit out.
			return getParamsArray(id, stepnote,idx,isedit,stepid,isDelPic);
		}
		
		/**
		 * 编辑步骤
		 * 
		 * @param id
		 * @param stepnote
		 * @param idx
		 * @param stepid
		 * @param isDelPic
		 * @return
		 */
		public static ArrayList<String> recipe_editClientRecipeStepsById(String id,
				String stepnote, String idx, String stepid,String isDelPic) {
			// The edit form has no isedit entry. stepid moves to index 3 and isDelPic to index 4,
			// one place earlier than in the add form.
			return getParamsArray(id, stepnote,idx,stepid,isDelPic);
		}
		
		
		/**
		 * 添加食材
		 * 
		 * @param json
		 * @return
		 */
		public static ArrayList<String> recipe_editClientRecipeIngredient(String json) {
			// The JSON text is one entry and is not parsed here.
			return getParamsArray(json);
		}
		
		
		/**
		 * 编辑修改标题和简介接口
		 * 
		 * @param recipeid
		 * @param fieldName
		 * @param value
		 * @return
		 */
		public static ArrayList<String> recipe_mEditRecipeField(String recipeid,String fieldName,String value) {
			// fieldName picks the field to change, so this one three-entry layout serves every
			// editable field.
			return getParamsArray(recipeid,fieldName,value);
		}
		
		/**
		 * 编辑修改封面图片接口
		 * 
		 * @param recipeid
		 * @return
		 */
		public static ArrayList<String> recipe_editClientRecipeCoverImage(String recipeid) {
			return getParamsArray(recipeid);
		}
		
		/**
		 * 删除草稿食谱
		 * 
		 * @param recipeid
		 * @return
		 */
		public static ArrayList<String> recipe_delClientDraftRecipe(String recipeid) {
			return getParamsArray(recipeid);
		}
		
		
		
		/**
		 * 提交到审核
		 * 
		 * @param recipeid
		 * @param activityid
		 * @param asid
		 * @param copyright
		 * @param verycd
		 * @return
		 */
		public static ArrayList<String> recipe_SubmitAuditRecipe(String recipeid,String activityid,String asid,String copyright,String verycd) {
			return getParamsArray(recipeid,activityid,asid,copyright,verycd);
		}
		
		
		/**
		 * 步骤排序
		 * 
		 * @param json
		 * @return
		 */
		public static ArrayList<String> recipe_recipeStepsManageSort(String json) {
			// The sort order travels inside the JSON string as a single entry and is not checked
			// here.
			return getParamsArray(json);
		}
		
		
		/**
		 * 存入草稿箱
		 * 
		 * @param id
		 * @param copyright
		 * @param verycd
		 * @return
		 */
		public static ArrayList<String> recipe_savedrafts(String id,String copyright,String verycd) {
			return getParamsArray(id,copyright,verycd);
		}
		
		
		/**
		 * 错误发送
		 * 
		 * @param errMsg
		 * @return
		 */
		public static ArrayList<String> sendErrorMsg(String errMsg) {
			return getParamsArray(errMsg);
		}
		
}

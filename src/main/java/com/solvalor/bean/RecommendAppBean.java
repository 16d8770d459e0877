package com.solvalor.bean;

/**
 * HomeActivity界面推荐应用对象
 */
public class RecommendAppBean {
    /** 链接URL */
    public String downloadurl;
    /** App ID */
    public String id;
    /** 应用名称 */
    public String appname;
    /** 应用推荐语 */
    public String appintroce;
    /** 应用图标 */
    public String appimg;
    /** 应用广告图片 */
    public String adimg;
    /** 应有在Android、IPhone的平台 */
    public String appplatform;
    /** 应用上线时间 */
    public String linetime;
    /**应用对应URLScheme(用于唤起应用)*/
    public String urlschema;
}

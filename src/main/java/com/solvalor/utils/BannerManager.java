/*
 * Keeps an in-memory cache of banner slots for several list and detail screens, filled from a JSON
 * config that is downloaded over HTTP to external storage, parsed with Gson and filtered by the
 * app's version code and each entry's time window. load_config_from_network_custom starts a
 * background thread that chains download_file and load_config_file, and the static _update_lock
 * stops a second such thread from starting until the first one ends. load_config_object validates
 * the config, drops expired or dangling link entries, sorts them by position priority, and builds
 * the per-page maps and detail lists that the synchronized get_* methods read. The tables count as
 * usable only once load_config_object stamps update_timestamp, which is_invalid checks before
 * every lookup; refresh_position rebuilds the same tables from the kept config to draw new random
 * positions. Expected failures come back as negative int codes, but the id parsing in the helpers
 * can still throw NumberFormatException.
 */
package com.solvalor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.solvalor.sdk.common.util.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerManager
{
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a non-null reference to an instance whose construction is not yet visible.
     */
    private static volatile BannerManager singleton = null;

    /**
     * The last config accepted by load_config_object. clear_invalid_data has already trimmed its
     * link lists in place, and refresh_position rebuilds every table from it without trimming
     * again.
     */
    private BannerConfig banner_config;
    /**
     * Keys come from the position config's page and are always greater than 0, because
     * create_banner_table skips pages 0 and below. Each list is sorted by ascending priority.
     */
    private HashMap<Integer, List<BannerData>> suipai_list_table; //随拍列表banner表，key:page
    /**
     * A flat list whose page, position and priority are all 0. get_suipai_detail_banner picks one
     * entry from it at random.
     */
    private List<BannerData> suipai_detail_table;                 //随拍详情banner表
    private HashMap<Integer, List<BannerData>> recipe_list_table; //菜谱列表banner表
    private List<BannerData> recipe_detail_table;                 //菜谱详情banner表
    /**
     * Same shape and build steps as suipai_list_table: page key, priority-sorted list per page.
     */
    private HashMap<Integer, List<BannerData>> search_recipe_list_table;
    private HashMap<Integer, List<BannerData>> search_ingredient_list_table;
    private HashMap<Integer, List<BannerData>> topic_list_table;
    private HashMap<Integer, List<BannerData>> collect_recipe_list_table; //我的收藏->菜谱banner表
    private HashMap<Integer, List<BannerData>> collect_suipai_list_table; //我的收藏->随拍banner表
    private HashMap<Integer, List<BannerData>> collect_blog_list_table;   //我的收藏->日记banner表
    /**
     * Taken and released inside the synchronized refresh_position, so a refresh that finds it
     * already set does nothing.
     */
    private AtomicBoolean refresh_lock = new AtomicBoolean(false);        //刷新坑位锁
    /**
     * Seconds since the epoch, taken from System.currentTimeMillis()/1000. A value of 0 means
     * either nothing has been loaded or load_config_object is part-way through rebuilding.
     */
    private long update_timestamp = 0;                                    //更新时间，用于判断数据是否有效的依据
    /**
     * Minutes per bucket in the download query suffix. For example, 15 gives buckets 0..3 within
     * each hour. Values outside 1..59 leave the bucket at 0, so the suffix changes only once an
     * hour.
     */
    public  static int _download_cnd_update_minute = 15;                  //缓存刷新周期分钟数，用于对文件下载URL做后缀
    /**
     * Used after a failed download or parse, and also while there is no network, so an offline
     * device polls once per period.
     */
    public  static int _download_sleep_timeout = 60000;                   //下载文件超时后睡眠等待超时值(单位:毫秒)
    /**
     * Only the read timeout is set on the connection; the connect timeout keeps the
     * HttpURLConnection default.
     */
    public  static int _download_read_timeout = 60000;                    //下载文件时读超时值(单位:毫秒)

    /**
     * Static, so it is shared by every caller. load_config_from_network_custom sets it, and either
     * that method's early-failure branches or the end of the background thread clear it.
     */
    public static AtomicBoolean _update_lock = new AtomicBoolean(false);  //坑位更新锁,保证同时只有一个更新操作
    /**
     * Only failures seen while not on WiFi consume this budget. Waiting for a connection and
     * failing on WiFi do not.
     */
    public static int BANNER_CONFIG_MOBILE_RETRY_MAX = 3;                 //坑位下载在非 WIFI 环境下的最大重试次数
    /**
     * download_file appends a time-bucket query to this URL, and the response is saved as
     * banner.cfg in the app folder on external storage.
     */
    public static String BANNER_CONFIG_URL = "https://banner.example/msc_banner/banner.2.cfg"; //坑位配置文件URL

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// 单例模式
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private BannerManager()
    {
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls cheap, and the
     * second check inside the lock stops two racing threads from each creating an instance.
     */
    public static BannerManager getInstance()
    {
        if (singleton == null)
        {
            synchronized (BannerManager.class)
            {
                if (singleton == null)
                {
                    singleton = new BannerManager();
                }
            }
        }
        return singleton;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// 成员方法
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 判断数据是否有效
     * @return  返回负数为失败否则为成功, -1:数据为空, -2:更新时间无效
     */
    public int is_invalid()
    {
        // Returns 0 only when a config is held and stamped. load_config_object zeroes the stamp
        // before rebuilding and sets it last, so a load that fails part-way leaves this returning
        // -1 or -2.
        int result = 0;

        do
        {
            if (banner_config == null)
            {
                result = -1;
                break;
            }
            if (update_timestamp <= 0)
            {
                result = -2;
                break;
            }
        } while (false);

        return result;
    }

    /**
     * 在后台线程中从网络下载配置到设备自定义路径并更新内部数据
     * @param   ctx     上下文对象(不能为空)
     * @return  返回负数为失败否则为成功, -1 正在下载, -2 SDCard 未挂载, -3 设备自定义目录创建失败
     */
    public int load_config_from_network_custom(final Context ctx)
    {
        // A result of 0 only means the worker thread was started. Whether the download and parse
        // succeeded shows up later through is_invalid and the getters.
        int result = 0;
        final String BANNER_FILENAME = "banner.cfg";

        do
        {
            // If another update already holds the lock, this returns -1 at once and leaves the
            // lock alone, so only the holder ever releases it.
            if (_update_lock.compareAndSet(false, true) != true)
            {
                result = -1;
                break;
            }

            boolean is_sdcard_exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            String local_config_path = null;

            // Every early exit after the lock is taken must clear it. Otherwise every later call
            // would get -1, since the worker thread that would normally release it is never
            // started.
            if (!is_sdcard_exist)
            {
                _update_lock.set(false);
                result = -2;
                break;
            }

            if (is_sdcard_exist)
            {
                File sdcard_dir = Environment.getExternalStorageDirectory();                      //获取SDCard根目录
                // This is the same folder that load_config_file falls back to when given no
                // filename.
                local_config_path = sdcard_dir.getAbsolutePath() + "/sampleapp/msc/banner/";     //banner.cfg存放目录
                File target = new File(local_config_path);
                // mkdirs also creates missing parent folders; if it fails the method returns -3
                // and no thread is started.
                if (!target.exists())
                {
                    if (!target.mkdirs())  //判断目录是否存在，不存在则创建目录
                    {
                        _update_lock.set(false);
                        result = -3;
                        break;
                    }
                }
            }

            // The thread captures ctx and this path, so the Context stays referenced until the
            // thread ends.
            final String local_filename = local_config_path + BANNER_FILENAME;   //本地存放文件名
            new Thread()
            {
                public void run()
                {
                    boolean is_wifi_mode = false;
                    int retry_total = BannerManager.BANNER_CONFIG_MOBILE_RETRY_MAX;  //最大下载失败重试次数
                    // Each pass is: check the network, download, then parse. A failure at any step
                    // sleeps _download_sleep_timeout and starts a new pass.
                    while (retry_total > 0)
                    {
                        is_wifi_mode = false;
                        // A negative result means no usable connection. This branch sleeps and
                        // retries without spending retry_total, so the thread keeps waiting for as
                        // long as the device is offline.
                        int nret = get_network_type(ctx);
                        if (nret < 0)
                        {
                            try
                            {
                                Thread.sleep(_download_sleep_timeout);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            continue;  //无网络连接
                        }
                        // download_file deletes any earlier copy first, so a failed download
                        // leaves no stale file at local_filename.
                        nret = download_file(BANNER_CONFIG_URL,local_filename);   //步骤1:下载
                        if (nret != 0)
                        {
                            try
                            {
                                Thread.sleep(_download_sleep_timeout);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // get_network_type returns 1 for WiFi, the same value as
                            // ConnectivityManager.TYPE_WIFI, so only non-WiFi failures spend a
                            // retry. With the defaults (3 retries, 60000 ms), mobile gives up
                            // after three failed passes and at least three minutes of sleeping,
                            // while WiFi keeps trying.
                            is_wifi_mode = (get_network_type(ctx)==ConnectivityManager.TYPE_WIFI);
                            if (!is_wifi_mode)
                            {
                                retry_total--;
                            }
                            continue;  //下载失败
                        }
                        // A non-empty path is passed, so load_config_file does not delete the file
                        // after reading it; it stays on disk until the next download_file call
                        // removes it.
                        nret = load_config_file(local_filename,ctx);    //步骤2:更新
                        if (nret != 0)
                        {
                            try
                            {
                                Thread.sleep(_download_sleep_timeout);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // Same rule as after a download failure: a parse or validation failure
                            // costs a retry only when not on WiFi.
                            is_wifi_mode = (get_network_type(ctx)==ConnectivityManager.TYPE_WIFI);
                            if (!is_wifi_mode)
                            {
                                retry_total--;
                            }
                            continue;  //更新失败
                        }
                        break;  //既成功下载也成功更新则本次操作成功
                    }
                    // Reached both on success and when the retry budget runs out, so the next call
                    // can start a new update.
                    BannerManager._update_lock.set(false); //释放锁
                }
            }.start();

        } while (false);

        return result;
    }

    /**
     * 根据 URL 下载文件到本地
     * @param   target_url  源文件URL地址(不能为空)
     * @param   local_file  本地文件名(不能为空)
     * @return  返回非 0 为失败，否则为成功，-1 源文件URL地址为空，-2 本地文件名为空，-4 联网失败, -5 连接失败, -7 HTTP内容为空，-8 本地文件流建立失败, -9 下载时读写流失败, -99 下载操作不完整
     * */
    public static int download_file(String target_url,String local_file)
    {
        // Static and independent of the instance. It writes the response body to local_file and
        // returns 0 only when the bytes written match the advertised Content-Length.
        int result = 0;

        do
        {
            if ((target_url == null) || (target_url.equals("")))
            {
                result = -1;
                break;
            }
            if ((local_file == null) || (local_file.equals("")))
            {
                result = -2;
                break;
            }

            // The old file is deleted before any network work, so every failure code below leaves
            // either no file or a partial one.
            File local_file_target = new File(local_file);
            if (local_file_target.exists())
            {
                local_file_target.delete();
            }

            Calendar c = Calendar.getInstance();
            int minutes = 0;
            // Integer division gives the bucket index. With 15, minute 37 gives 37/15 = 2.
            if (BannerManager._download_cnd_update_minute > 0 && BannerManager._download_cnd_update_minute < 60)
                minutes = c.get(Calendar.MINUTE) / BannerManager._download_cnd_update_minute;

            String today = "";
            // Calendar.MONTH is zero-based, and the fields are joined with no separators. For
            // example, hour 9 with bucket 2 ends the suffix in "9_2".
            today = today + c.get(Calendar.YEAR) + "" + c.get(Calendar.MONTH) + "" + c.get(Calendar.DAY_OF_MONTH);
            today = today + "" + c.get(Calendar.HOUR_OF_DAY) + "_" + minutes;

            URL url = null;
            HttpURLConnection conn = null;
            InputStream input_stream = null;
            int content_length = 0;
            // Any exception inside this block leaves the later variables null, and the checks
            // below turn the first null one into a return code.
            do
            {
                try
                {
                    // The suffix goes into the query parameter "android", so each time bucket
                    // requests a different URL and caches along the way see a new resource.
                    String urlStr = String.format("%s?android=%s", target_url, today);
                    url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout( BannerManager._download_read_timeout );
                    // getContentLength returns -1 when the server sends no length. The check below
                    // rejects that case.
                    content_length = conn.getContentLength();
                    // For HTTP error statuses getInputStream throws an IOException, leaving
                    // input_stream null, so such responses end in -7.
                    input_stream = conn.getInputStream();
                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } while (false);

            // url is null only when the URL constructor threw MalformedURLException.
            if (url == null)
            {
                result = -4;
                break;
            }
            if (conn == null)
            {
                result = -5;
                break;
            }
            // Responses without a positive Content-Length are rejected here along with a missing
            // stream, so a chunked reply always ends in -7 even if it has a body.
            if ((input_stream==null) || (content_length<=0))
            {
                do
                {
                    try
                    {
                        input_stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        conn.disconnect();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } while (false);
                result = -7;
                break;
            }
            FileOutputStream file_output_stream = null;
            try
            {
                // Creates or truncates the target file. This fails with -8 when the folder is
                // missing or cannot be written.
                file_output_stream = new FileOutputStream(local_file);
            }
            catch (FileNotFoundException e_file)
            {
                e_file.printStackTrace();
                do
                {
                    try
                    {
                        input_stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        conn.disconnect();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } while (false);
                result = -8;
                break;
            }

            int len = 0;
            int completed_bytes = 0;
            // The body is copied 8 KB at a time. completed_bytes counts what was written so it can
            // be compared with the advertised length at the end.
            final int step_size = 8192;
            byte[] buffer = new byte[step_size];
            try
            {
                do
                {
                    len = input_stream.read(buffer);
                    // read returns -1 at end of stream. A 0-byte read just loops again.
                    if (len < 0) break;
                    completed_bytes += len;
                    file_output_stream.write(buffer, 0, len);
                } while (true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                do
                {
                    try
                    {
                        input_stream.close();
                        file_output_stream.close();
                    }
                    catch (IOException e_close)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        conn.disconnect();
                    }
                    catch (Exception e_disconnect)
                    {
                        e_disconnect.printStackTrace();
                    }
                } while (false);
                // The partly written file stays on disk, because this method deletes only before
                // downloading.
                result = -9;
                break;
            }
            try
            {
                // Errors while flushing or closing are only printed. The result still depends only
                // on the byte count check below.
                file_output_stream.flush();
                file_output_stream.close();
                input_stream.close();
                conn.disconnect();
            }
            catch (IOException e_close)
            {
                e_close.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Guards against a connection that ended early. For example, if 20000 bytes are
            // advertised but only 16384 arrive, the result is -99 and the partial file remains.
            if (completed_bytes != content_length)
            {
                result = -99;
                break;
            }
            result = 0;

        } while (false);

        return result;
    }

    /**
     * 坑位配置文件解析并更新内部数据
     * @param   ctx         上下文对象(不能为空)
     * @param   filename    配置文件名(为空为应用程序自定义目录下的文件名)
     * @return  返回负数为失败否则为成功, -1 SDCard 未挂载, -2 参数为空文件不存在, 其余为 load_config_from_buffer 的返回值
     */
    public int load_config_file(String filename,Context ctx)
    {
        // Reads a config file into a string and hands it to load_config_from_buffer, whose code is
        // returned unchanged. The only codes of its own are -1 and -2, for the default-file case.
        int result = 0;
        boolean is_need_delete = false;

        do
        {
            // An empty or null name selects the default banner.cfg in the app folder and marks it
            // for deletion after reading.
            if ( (filename==null) || (filename.equals("")) )
            {
                boolean is_sdcard_exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (!is_sdcard_exist)
                {
                    result = -1;
                    break;
                }

                File sdcard_dir = Environment.getExternalStorageDirectory();                           //获取SDCard根目录
                filename = sdcard_dir.getAbsolutePath() + "/sampleapp/msc/banner/banner.cfg";      //配置文件名
                File target = new File(filename);
                if (!target.exists())
                {
                    result = -2;
                    break;
                }
                is_need_delete = true;
            }

            do //读取 banner.cfg 配置文件, 使用默认文件时读取后删除
            {
                String config_file_content = "";

                try
                {
                    // The mount state is checked again here. If storage is unmounted or the file
                    // is empty, the content stays "", which load_config_from_buffer accepts as 0
                    // without changing any data.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        File target = new File(filename);
                        if (target.exists() && target.length() > 0)
                        {
                            FileInputStream fis = new FileInputStream(filename);
                            // The buffer is sized to the whole file. An OutOfMemoryError from a
                            // very large file is caught below and turns into a null buffer.
                            byte[] buffer = new byte[(int) target.length()];
                            // A single read must fill the buffer. A short read sets the content to
                            // null, which load_config_from_buffer reports as -1.
                            int leng = fis.read(buffer, 0, (int) target.length());
                            if (leng == (int) target.length())
                                config_file_content = new String(buffer, "utf-8");
                            else
                                config_file_content = null;
                            fis.close();
                        }
                    }
                } catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    config_file_content = null;
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                    config_file_content = null;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    config_file_content = null;
                }

                // The default file is removed whether or not parsing succeeds. A later call with
                // no filename therefore returns -2 until a new file is written.
                if (is_need_delete)
                {
                    File local_file_target = new File(filename);
                    if (local_file_target.exists())
                    {
                        local_file_target.delete();
                    }
                }

                String config_buffer = config_file_content;
                result = load_config_from_buffer(config_buffer,ctx);

            } while (false);

        } while (false);

        return result;
    }

    /**
     * 坑位配置内存解析并更新内部数据
     * @param   config_buffer       配置文本内容(不能为空)
     * @param   ctx                 Android 上下文对象(不能为空)
     * @return  返回负数为失败否则为成功 -1 配置文本为空, -2 JSON解析失败, ret - 100 为 load_config_object 的错误代码
     */
    public int load_config_from_buffer(String config_buffer,Context ctx)
    {
        // Parses JSON text into a BannerConfig and passes it to load_config_object, shifting that
        // method's error codes down by 100.
        int result = 0;

        do
        {
            if (config_buffer == null)
            {
                result = -1;
                break;
            }
            // An empty string is treated as nothing to do. It returns 0 and leaves the current
            // tables and timestamp untouched.
            if (config_buffer.length()<=0)
            {
                break;
            }

            // The anonymous TypeToken subclass records the full type, which the JSON utility
            // passes on to Gson.
            Type listType = new TypeToken<BannerConfig>(){}.getType();
            BannerConfig bannerConfig = (BannerConfig) JsonUtils.parserJson2Object(config_buffer, listType);

            if (bannerConfig == null)
            {
                // Java assertions are off unless enabled, so normally execution just continues to
                // the -2 result.
                assert(false);
                result = -2;
                break;
            }

            int load_result = load_config_object(bannerConfig,ctx);
            if (load_result < 0)
            {
                // Keeps the two code ranges apart. For example, a version mismatch (-7) comes back
                // as -107, so -101..-107 always mean load_config_object failed.
                result = load_result - 100;
                break;
            }

        } while (false);

        return result;
    }

    /**
     * 坑位配置对象解析并更新内部数据
     * @param   config  配置对象(不能为空)
     * @param   context Android 上下文对象(不能为空)
     * @return  返回负数为失败否则为成功, -1 配置对象为空, -2 上下文对象为空, -3 switch对象为空, -4 版本列表对象为空, -5 版本号数目为零, -6 获取安装包信息失败, -7 版本号检查失败
     */
    public synchronized int load_config_object(BannerConfig config,Context context)
    {
        // Synchronized on the instance, which is the same monitor as refresh_position and every
        // getter, so a reader never sees the tables while they are being rebuilt. Each check
        // before the reset returns early and keeps the previous data.
        int result = 0;

        do
        {
            if (config == null)
            {
                result = -1;
                break;
            }
            if (context == null)
            {
                result = -2;
                break;
            }
            if (config.banner_switch_table == null)
            {
                result = -3;
                break;
            }
            if (config.banner_switch_table.version_table_android == null)
            {
                result = -4;
                break;
            }
            if (config.banner_switch_table.version_table_android.size() <= 0)
            {
                result = -5;
                break;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try
            {
                // Looks up the running app's own package to get its versionCode for the whitelist
                // below.
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            if (pi==null)
            {
                result = -6;
                break;
            }
            boolean version_is_enable = false;
            // Each entry is compared with the versionCode written as a decimal string. For
            // example, versionCode 120 matches only the entry "120", so a config that lists none
            // of the app's codes is rejected with -7 and the old data stays.
            for(int i = 0;i<config.banner_switch_table.version_table_android.size();i++)
            {
                String temp_version = config.banner_switch_table.version_table_android.get(i);
                if ( temp_version.equals(""+pi.versionCode) )
                {
                    version_is_enable = true;
                    break;
                }
            }
            if (!version_is_enable)
            {
                result = -7;
                break;
            }

            // From here on the old state is gone. If one of the helpers below throws, for example
            // NumberFormatException on a non-numeric id, banner_config stays null and is_invalid
            // reports -1 until a later load succeeds.
            update_timestamp = 0;
            banner_config = null;
            suipai_detail_table = null;
            suipai_list_table = null;
            recipe_detail_table = null;
            recipe_list_table = null;

            //首先清除对应时间段无效的坑位信息
            clear_invalid_data(config.suipai_list_group,config);
            clear_invalid_data(config.suipai_detail_group,config);
            clear_invalid_data(config.recipe_list_group,config);
            clear_invalid_data(config.recipe_detail_group,config);
            clear_invalid_data(config.search_recipe_list_group,config);
            clear_invalid_data(config.search_ingredient_list_group,config);
            clear_invalid_data(config.topic_list_group,config);
            clear_invalid_data(config.collect_recipe_list_group,config);
            clear_invalid_data(config.collect_suipai_list_group,config);
            clear_invalid_data(config.collect_blog_list_group,config);

            //然后对坑位联表进行排序
            sort_linkup_table(config.suipai_list_group,config);
            suipai_list_table = create_banner_table(config.suipai_list_group,config);
            // Detail groups are not sorted, since the detail getters pick an entry at random.
            suipai_detail_table = create_random_banner_table(config.suipai_detail_group,config);

            sort_linkup_table(config.recipe_list_group,config);
            recipe_list_table = create_banner_table(config.recipe_list_group,config);
            recipe_detail_table = create_random_banner_table(config.recipe_detail_group,config);

            sort_linkup_table(config.search_recipe_list_group,config);
            search_recipe_list_table = create_banner_table(config.search_recipe_list_group,config);

            sort_linkup_table(config.search_ingredient_list_group,config);
            search_ingredient_list_table = create_banner_table(config.search_ingredient_list_group,config);

            sort_linkup_table(config.topic_list_group,config);
            topic_list_table = create_banner_table(config.topic_list_group,config);

            sort_linkup_table(config.collect_recipe_list_group,config);
            collect_recipe_list_table = create_banner_table(config.collect_recipe_list_group,config);

            sort_linkup_table(config.collect_suipai_list_group,config);
            collect_suipai_list_table = create_banner_table(config.collect_suipai_list_group,config);

            sort_linkup_table(config.collect_blog_list_group,config);
            collect_blog_list_table = create_banner_table(config.collect_blog_list_group,config);

            // The config is kept so that refresh_position can rebuild from it later.
            banner_config = config;
            // The stamp is written last, and this is the step that lets is_invalid return 0 again.
            update_timestamp = System.currentTimeMillis()/1000;

        } while (false);

        return result;
    }

    /**
     * 刷新坑位
     */
    public synchronized void refresh_position()
    {
        // Nothing is rebuilt until a load has succeeded, because every step below reads
        // banner_config.
        if (is_invalid() != 0)
        {
            return;
        }

        if (refresh_lock.compareAndSet(false,true) == true)
        {
            // clear_invalid_data is not called again, so entries whose expiration passes after the
            // load remain until the next load. Type 1 positions get new random draws in
            // create_banner_table.
            sort_linkup_table(banner_config.suipai_list_group, banner_config);
            suipai_list_table = create_banner_table(banner_config.suipai_list_group, banner_config);
            suipai_detail_table = create_random_banner_table(banner_config.suipai_detail_group, banner_config);

            sort_linkup_table(banner_config.recipe_list_group, banner_config);
            recipe_list_table = create_banner_table(banner_config.recipe_list_group, banner_config);
            recipe_detail_table = create_random_banner_table(banner_config.recipe_detail_group, banner_config);

            sort_linkup_table(banner_config.search_recipe_list_group, banner_config);
            search_recipe_list_table = create_banner_table(banner_config.search_recipe_list_group, banner_config);

            sort_linkup_table(banner_config.search_ingredient_list_group, banner_config);
            search_ingredient_list_table = create_banner_table(banner_config.search_ingredient_list_group, banner_config);

            sort_linkup_table(banner_config.topic_list_group,banner_config);
            topic_list_table = create_banner_table(banner_config.topic_list_group,banner_config);

            sort_linkup_table(banner_config.collect_recipe_list_group,banner_config);
            collect_recipe_list_table = create_banner_table(banner_config.collect_recipe_list_group,banner_config);

            sort_linkup_table(banner_config.collect_suipai_list_group,banner_config);
            collect_suipai_list_table = create_banner_table(banner_config.collect_suipai_list_group,banner_config);

            sort_linkup_table(banner_config.collect_blog_list_group,banner_config);
            collect_blog_list_table = create_banner_table(banner_config.collect_blog_list_group,banner_config);

            // Moves the stamp forward even though the config itself is unchanged.
            update_timestamp = System.currentTimeMillis()/1000;
            refresh_lock.set(false);
        }
    }

    /**
     * 请求随拍列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_suipai_list_banner_table(int page)
    {
        // Returns null for a negative page, when nothing valid is loaded, or when the page has no
        // entries. Any other result is the list held in the map itself, not a copy.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (suipai_list_table == null)
            {
                break;
            }
            if (suipai_list_table.size() <= 0)
            {
                break;
            }

            // Keys are only ever pages greater than 0, so page 0 always gives null here.
            table = suipai_list_table.get(page);
            if (table == null)
            {
                break;
            }
            // create_banner_table can leave an empty list for a page whose entries all had invalid
            // positions. Such a page is reported as null, the same as a missing one.
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求随拍详情坑表数据
     * @return  返回随拍详情滑动广告数据对象，为空表示没有或更新失败
     */
    public synchronized BannerData get_suipai_detail_banner()
    {
        // Returns one random entry from the detail list, or null when nothing valid is loaded or
        // the list is empty.
        BannerData data = null;

        do
        {
            if (is_invalid() != 0)
            {
                break;
            }
            if (suipai_detail_table == null)
            {
                break;
            }
            if (suipai_detail_table.size() <= 0)
            {
                break;
            }

            // Math.random() lies in [0,1), so truncating its product with the size gives an index
            // from 0 to size-1. For example, a size of 3 yields 0, 1 or 2 with equal odds.
            int index = (int)(Math.random()*suipai_detail_table.size());
            data = suipai_detail_table.get(index);

        } while (false);

        return data;
    }

    /**
     * 请求菜谱列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_recipe_list_banner_table(int page)
    {
        // Same lookup rules as the suipai list getter, applied to recipe_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (recipe_list_table == null)
            {
                break;
            }
            if (recipe_list_table.size() <= 0)
            {
                break;
            }

            table = recipe_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求菜谱详情坑表数据
     * @return  返回菜谱详情滑动广告数据对象，为空表示没有或更新失败
     */
    public synchronized BannerData get_recipe_detail_banner()
    {
        BannerData data = null;

        do
        {
            if (is_invalid() != 0)
            {
                break;
            }
            if (recipe_detail_table == null)
            {
                break;
            }
            if (recipe_detail_table.size() <= 0)
            {
                break;
            }

            // Same uniform pick as the suipai detail getter, here over recipe_detail_table.
            int index = (int)(Math.random()*recipe_detail_table.size());
            data = recipe_detail_table.get(index);

        } while (false);

        return data;
    }

    /**
     * 请求搜索菜谱列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_search_recipe_list_banner_table(int page)
    {
        // Same lookup rules as the other list getters, applied to search_recipe_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (search_recipe_list_table == null)
            {
                break;
            }
            if (search_recipe_list_table.size() <= 0)
            {
                break;
            }

            table = search_recipe_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求搜索食材列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_search_ingredient_list_banner_table(int page)
    {
        // Same lookup rules, applied to search_ingredient_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (search_ingredient_list_table == null)
            {
                break;
            }
            if (search_ingredient_list_table.size() <= 0)
            {
                break;
            }

            table = search_ingredient_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求我的收藏->菜谱列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_collect_recipe_list_banner_table(int page)
    {
        // Same lookup rules, applied to collect_recipe_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (collect_recipe_list_table == null)
            {
                break;
            }
            if (collect_recipe_list_table.size() <= 0)
            {
                break;
            }

            table = collect_recipe_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求我的收藏->随拍列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_collect_suipai_list_banner_table(int page)
    {
        // Same lookup rules, applied to collect_suipai_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (collect_suipai_list_table == null)
            {
                break;
            }
            if (collect_suipai_list_table.size() <= 0)
            {
                break;
            }

            table = collect_suipai_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求我的收藏->日记列表坑表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_collect_blog_list_banner_table(int page)
    {
        // Same lookup rules, applied to collect_blog_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (collect_blog_list_table == null)
            {
                break;
            }
            if (collect_blog_list_table.size() <= 0)
            {
                break;
            }

            table = collect_blog_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 请求话题列表坑位表数据
     * @param   page    请求列表节点的页号(必须大于等于0)
     * @return  返回话题列表坑位表数据对象列表，为空表示没有或更新失败
     */
    public synchronized List<BannerData> get_topic_list_banner_table(int page)
    {
        // Same lookup rules, applied to topic_list_table.
        List<BannerData> table = null;

        do
        {
            if (page < 0)
            {
                break;
            }

            if (is_invalid() != 0)
            {
                break;
            }

            if (topic_list_table == null)
            {
                break;
            }
            if (topic_list_table.size() <= 0)
            {
                break;
            }

            table = topic_list_table.get(page);
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                table = null;
                break;
            }

        } while (false);

        return table;
    }

    /**
     * 清除无效的坑位联表数据
     * @param   table   需要清除无效数据的坑位联表(不能为空)
     * @param   config  坑位配置对象(不能为空)
     */
    public void clear_invalid_data(List<BannerConfig.BannerLinkUpConfig> table,BannerConfig config)
    {
        // Removes entries from the given list in place. A null or empty list, or a null config,
        // leaves it unchanged.
        do
        {
            if (table == null)
            {
                break;
            }
            if (table.size() <= 0)
            {
                break;
            }
            if (config == null)
            {
                break;
            }

            // Seconds, so effective_time and expiration_time in the config must be in seconds too.
            long timestamp = System.currentTimeMillis()/1000;
            for(int i=0;i<table.size();i++)
            {
                BannerConfig.BannerLinkUpConfig linkup_cfg = table.get(i);
                if ((linkup_cfg.banner_config_id == null) || (linkup_cfg.banner_config_id.length()==0))
                {
                    // remove(i--) steps the index back so that the element shifted into slot i is
                    // checked on the next pass.
                    table.remove(i--);
                    continue;
                }
                // A window with zero or negative length can never be active, so the entry is
                // dropped.
                if (linkup_cfg.effective_time >= linkup_cfg.expiration_time)
                {
                    table.remove(i--);
                    continue;
                }
                // Both bounds are inclusive. With effective 100 and expiration 200, the entry is
                // kept for now = 100..200 and removed from 201 on.
                if ( (timestamp < linkup_cfg.effective_time) || (timestamp > linkup_cfg.expiration_time) )
                {
                    table.remove(i--);
                    continue;
                }
                //联表对应的广告数据必须存在
                long banner_id = Long.parseLong(linkup_cfg.banner_config_id);  //广告ID
                // Long.parseLong above throws NumberFormatException for a non-numeric id, and
                // nothing here catches it. An id of 0 or less gets null from find_banner_by_id and
                // the entry is removed.
                BannerConfig.BannerDataConfig data_cfg = find_banner_by_id( banner_id,config );
                if (data_cfg == null)
                {
                    table.remove(i--);
                    continue;
                }
            }

        } while (false);
    }

    /**
     * 根据坑位 ID 查找坑位配置对象
     * @param   id      坑位 ID(不能为0)
     * @param   config  广告配置表
     * @return  返回坑位配置对象, null表示没有找到
     */
    public static BannerConfig.BannerPositionConfig find_position_by_id(long id,BannerConfig config)
    {
        // A linear search returning the first position whose id matches. It returns null for an id
        // of 0 or less, a null config or position table, or no match.
        BannerConfig.BannerPositionConfig config1 = null;

        do
        {
            if (id <= 0)
            {
                break;
            }
            if (config == null)
            {
                break;
            }

            List<BannerConfig.BannerPositionConfig> pos_cfg = config.banner_position_table ;
            if (pos_cfg == null)
            {
                break;
            }

            for(int i=0,nCount=pos_cfg.size();i<nCount;i++)
            {
                config1 = pos_cfg.get(i);
                if (config1.id == id)
                {
                    break;
                }
                // config1 is reset after each miss, so when the loop ends it holds either the
                // match or null.
                config1 = null;
            }
        } while (false);

        return config1;
    }

    /**
     * 根据广告 ID 查找广告配置对象
     * @param   id      广告 ID(不能为0)
     * @param   config  广告配置表
     * @return  返回广告配置对象, null表示没有找到
     */
    public static BannerConfig.BannerDataConfig find_banner_by_id(long id,BannerConfig config)
    {
        // The same linear first-match search as find_position_by_id, but over banner_data_table.
        BannerConfig.BannerDataConfig config1 = null;

        do
        {
            if (id <= 0)
            {
                break;
            }
            if (config == null)
            {
                break;
            }

            List<BannerConfig.BannerDataConfig> banner_cfg = config.banner_data_table;
            if (banner_cfg == null)
            {
                break;
            }

            for(int i=0,nCount=banner_cfg.size();i<nCount;i++)
            {
                config1 = banner_cfg.get(i);
                if (config1.id == id)
                {
                    break;
                }
                config1 = null;
            }

        } while (false);

        return config1;
    }

    /**
     * 坑位联表排序
     * @param   table   待排序的坑位联表(不能为空)
     * @param   config  坑位配置对象(不能为空)
     * @return  返回错误代码,负数为失败, -1: 参数为空, -2: config参数为空, -3/-5: 联表项为空, -4/-6: 未找到坑位配置
     */
    public static int sort_linkup_table(List<BannerConfig.BannerLinkUpConfig> table,BannerConfig config)
    {
        // Bubble-sorts the link list in place by the priority of each entry's position, lowest
        // first.
        int result = 0;

        do
        {
            if (table == null)
            {
                result = -1;
                break;
            }
            // A list of 0 or 1 entries returns 0 before config is checked, so a null config goes
            // unnoticed in that case.
            if (table.size() <= 1)
            {
                break;
            }
            if (config == null)
            {
                result = -2;
                break;
            }

            boolean sort_completed = false;
            // Passes repeat until one makes no swap. Each comparison looks up both positions by
            // linear search, so the cost grows quickly with list size.
            while (sort_completed == false)
            {
                sort_completed = true;
                for (int i = 0, nCount = table.size(); i < nCount-1; i++)
                {
                    BannerConfig.BannerLinkUpConfig cfg_1 = table.get(i);
                    if (cfg_1 == null)
                    {
                        assert(false);
                        // Returning from inside the loop leaves the list partly sorted, and
                        // callers in this file ignore the code.
                        return -3;
                    }
                    long id_1 = Long.parseLong(cfg_1.banner_position_config_id);
                    BannerConfig.BannerPositionConfig pos_1 = find_position_by_id(id_1, config);
                    if (pos_1 == null)
                    {
                        assert(false);
                        return -4;
                    }

                    BannerConfig.BannerLinkUpConfig cfg_2 = table.get(i + 1);
                    if (cfg_2 == null)
                    {
                        assert(false);
                        return -5;
                    }
                    long id_2 = Long.parseLong(cfg_2.banner_position_config_id);
                    BannerConfig.BannerPositionConfig pos_2 = find_position_by_id(id_2, config);
                    if (pos_2 == null)
                    {
                        assert(false);
                        return -6;
                    }

                    // Entries are swapped only when strictly greater, which keeps the sort stable.
                    // For example, priorities [3,1,2] become [1,3,2] and then [1,2,3] in the first
                    // pass; the second pass makes no swap and the sort ends.
                    if (pos_1.priority > pos_2.priority)
                    {
                        sort_completed = false;
                        table.set(i, cfg_2);
                        table.set(i + 1, cfg_1);
                    }
                }
            }

        } while (false);

        return result;
    }

    /**
     * 创建广告坑位表(仅适用于需要排序的广告，如列表页的)
     * @param   linkup_table    排序之后的坑位联表(不能为空)
     * @param   config          坑位配置对象(不能为空)
     * @return  返回广告坑表，为空表示无效或没有数据
     */
    public static HashMap<Integer, List<BannerData>> create_banner_table(List<BannerConfig.BannerLinkUpConfig> linkup_table,BannerConfig config)
    {
        // Turns a link list into a page-keyed map of slots. Entries whose position or banner is
        // missing or invalid are skipped, but a null entry discards the whole map.
        HashMap<Integer, List<BannerData>> table = null;

        do
        {
            if ((linkup_table == null) || (linkup_table.size() <= 0))
            {
                break;
            }

            table = new HashMap<Integer, List<BannerData>>();
            for(int i=0,nCount=linkup_table.size();i<nCount;i++)
            {
                BannerConfig.BannerLinkUpConfig linkup_cfg = linkup_table.get(i);  //联表
                if (linkup_cfg == null)
                {
                    // The break skips the empty-map and sorting steps, so the method returns null.
                    table = null;
                    break;
                }

                BannerConfig.BannerPositionConfig pos_cfg = find_position_by_id(Long.parseLong(linkup_cfg.banner_position_config_id),config);  //坑位配置
                if (pos_cfg == null)
                {
                    assert(false);
                    continue;
                }
                int page = pos_cfg.page;
                // Pages of 0 or less are left out, which is why the getters can never find page 0.
                if (page <= 0)
                {
                    continue;
                }

                BannerConfig.BannerDataConfig data_cfg = find_banner_by_id(Long.parseLong(linkup_cfg.banner_config_id),config);  //广告配置
                if (data_cfg == null)
                {
                    assert(false);
                    continue;
                }

                BannerData data = new BannerData();  //广告坑位数据
                // The page list is added to the map before the position is checked, so a page
                // whose entries are all skipped below stays in the map as an empty list.
                List<BannerData> page_table = table.get(page);  //当前坑位所属的页码表
                if (page_table == null)
                {
                    page_table = new ArrayList<BannerData>();
                    table.put(page,page_table);
                }

                //获取坑位
                int position = -1;
                // Draws from the half-open range [min, max). For example, position {"3","6"} gives
                // 3, 4 or 5. A range of zero or less skips the entry. This type needs at least two
                // position strings.
                if (pos_cfg.type == 1)  //区间随机的情况
                {
                    int pos_min = Integer.parseInt(pos_cfg.position[0]);
                    int pos_max = Integer.parseInt(pos_cfg.position[1]);
                    int pos_random = pos_max - pos_min;
                    if (pos_random <= 0)
                    {
                        continue;
                    }
                    position = pos_min + (int)(Math.random()*pos_random);
                }
                else if (pos_cfg.type == 2) //固定位置的情况
                {
                    // A fixed position uses only the first string. A negative value is dropped by
                    // the check below.
                    position = Integer.parseInt(pos_cfg.position[0]);
                }
                // Any type other than 1 or 2 leaves position at -1, so the entry is skipped.
                if (position < 0)
                {
                    continue; //坑位无效
                }

                // The priority is copied so that sort_banner_table can order the page without
                // looking the position up again.
                data.priority = pos_cfg.priority;  //sort_banner_table的时候要用
                data.page = page;
                data.position = position;
                data.data = data_cfg;
                page_table.add(data);
            }
            if (table!=null)
            {
                // A map in which every entry was skipped before any page list was created is
                // returned as null.
                if (table.size()<=0)
                {
                    table = null;
                    break;
                }

                for(List<BannerData> table_list : table.values())
                {
                    if (table_list == null)
                        continue;
                    if (table_list.size() <= 0)
                        continue;

                    // Each page list is sorted by priority, stably, which keeps the link-list
                    // order for equal priorities.
                    sort_banner_table(table_list);  //这里需要排序
                }
            }

        } while (false);

        return table;
    }

    /**
     * 创建广告随机坑位表... 说白了就是从后台获取的数据，然后转换成需要的类型
     * @param   linkup_table    坑位联表(不能为空)
     * @param   config          坑位配置对象(不能为空)
     * @return  返回列表对象，为空需要错误检查
     */
    public static List<BannerData> create_random_banner_table(List<BannerConfig.BannerLinkUpConfig> linkup_table,BannerConfig config)
    {
        // Builds a flat, unordered list of banner data from a link list. Entries with an id of 0
        // or less, or with no banner data, are skipped, so the result can be an empty list rather
        // than null.
        List<BannerData> result = null;

        do
        {
            if ( linkup_table == null || linkup_table.size() <= 0 )
            {
                break;
            }
            if ( config == null )
            {
                break;
            }
            result = new ArrayList<BannerData>();
            for( int i = 0, nCount = linkup_table.size(); i < nCount; i++ )
            {
                BannerConfig.BannerLinkUpConfig linkup_cfg = linkup_table.get( i );  //联表
                // A non-numeric id throws NumberFormatException here, just as in
                // clear_invalid_data.
                long banner_id = Long.parseLong( linkup_cfg.banner_config_id );
                if (banner_id <= 0)
                {
                    continue;
                }
                BannerConfig.BannerDataConfig banner_cfg = find_banner_by_id(banner_id,config);
                if (banner_cfg==null)
                {
                    continue;                //配置必须存在
                }
                BannerData data = new BannerData();
                data.priority = 0;           //这里统一默认0
                data.position = 0;           //这里统一默认0
                data.page = 0;               //这里统一默认0
                data.data = banner_cfg;
                result.add(data);
            }
        } while ( false );

        return result;
    }

    /**
     * 坑位列表排序(适用于单页,有序的列表)
     * @param   table   需要排序的坑位表(不能为空)
     * @return  返回负数为失败
     */
    public static int sort_banner_table(List<BannerData> table)
    {
        // Bubble-sorts the slots of one page in place by ascending priority. A null list returns
        // -1, and fewer than two entries returns 0 unchanged.
        int result = 0;

        do
        {
            if (table==null)
            {
                result = -1;
                break;
            }
            if (table.size() < 2)
            {
                break;
            }

            boolean sort_completed = false;
            while (sort_completed == false)
            {
                sort_completed = true;
                for (int i = 0, nCount = table.size(); i < nCount - 1; i++)
                {
                    BannerData data1 = table.get(i);
                    BannerData data2 = table.get(i + 1);
                    // Strictly greater means equal priorities are never swapped, so their existing
                    // order survives.
                    if (data1.priority > data2.priority)
                    {
                        sort_completed = false;
                        table.set(i, data2);
                        table.set(i+1,data1);
                    }
                }
            }

        } while ( false );

        return result;
    }

    /**
     * 获取网络类型
     * @return 返回1表示为WIFI模式, 0表示非 WIFI 手机模式, 负数为失败, -1: 未获取到网络管理对象, -2: 未获取到当前网络信息, -3: 无网络连接, -4: WIFI和手机网络均未连接
     * */
    public static int get_network_type(Context ctx)
    {
        // Result codes are 1 for WiFi and 0 for mobile; the negative codes are listed in the
        // comment above. The download thread relies on 1 matching ConnectivityManager.TYPE_WIFI.
        int result = 1;

        do
        {
            ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) {
                result = -1;
                break;
            }

            NetworkInfo info = null;

            try
            {
                // Any exception from the system service is printed and treated like a missing
                // network, giving -2.
                info = cm.getActiveNetworkInfo();
            } catch (NullPointerException np_ex) {
                np_ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (info == null) {
                result = -2;
                break;
            }

            // Only a connected active network gets past this check. Any other state gives -3.
            if (!info.isConnected()) {
                result = -3;
                break;
            }

            // WiFi is checked first. An active connection that is neither connected WiFi nor
            // connected mobile, such as another transport, gives -4.
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((info == null) || (info.getState() != NetworkInfo.State.CONNECTED)) {
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
                    result = 0;
                    break;
                }
                result = -4;
                break;
            }

            result = 1;

        } while (false);

        return result;
    }
}

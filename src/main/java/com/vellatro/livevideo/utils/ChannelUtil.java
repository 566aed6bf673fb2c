/*
 * Holds fixed channel-name tables and two helpers: one pair saves and reads the chosen
 * channel-list type under the shared preference key "channel_list_type" through SPUtil, and the
 * other splits a channel name on HTML line-break tags. The save and get methods may be called in
 * any order; a read before any save yields the default type. The arrays are public, static and
 * non-final, so any caller can replace them or change their elements.
 */
package com.vellatro.livevideo.utils;

import com.vellatro.livevideo.db.Tables;

public class ChannelUtil {

    /**
     * Log tag passed to every LogUtil.trace call in this class.
     */
    static final String TAG = ChannelUtil.class.getSimpleName();

    /**
     * Short display names. HD and non-HD forms are separate entries, so matching by name must use
     * the exact string.
     */
    public static String[] ChannelListName = {"央视音乐", "旅游卫视", "天映电影", "高尔夫", "嘉佳卡通",
            "深视体育健康高清", "央视体育赛事", "黑龙江卫视高清", "北京卫视高清", "中华美食",
            "宝安一套", "陕西卫视", "七彩戏剧", "金色频道", "生活时尚",
            "南山资讯", "高清天威TVG", "贵州卫视", "青海卫视",
            "甘肃卫视", "内蒙卫视", "西藏卫视", "黑龙江卫视",
            "CINEMAX电影", "DIVA", "MTV", "探索频道", "索尼动作频道", "TVB星河", "新视觉", "湖南卫视高清",
            "江苏卫视高清", "深视少儿", "深视公共", "中教一台", "山西卫视",
            "广东体育", "广东公共", "卫视国际电影", "央视少儿",
            "星空卫视", "央视新闻", "靓妆频道", "华诚影院", "南方都市",
            "天威TVG", "厦门卫视", "广东新闻", "南方少儿", "CNN",
            "BBC World", "CNBC亚太财经", "彭博财经", "高尔夫网球", "澳亚卫视", "华诚高清电影", "浙江卫视高清", "广东卫视高清", "游戏竞技",
            "书画频道", "TV5", "欧亚体育", "英语辅导", "证券资讯", "KBS World", "CCTV NEWS", "欧洲足球",
            "孕育指南", "华诚动作电影", "财富天下", "中央一台高清", "东方卫视高清", "深圳卫视高清",
            "高清NVOD影院", "高清NVOD剧场", "高清NVOD探索", "环球奇观","老故事", "女性时尚", "发现之旅", "现代女性", "城市建设",
            "怀旧剧场", "央视精品", "风云足球", "世界地理", "风云剧场","第一剧场",
            "国防军事", "快乐垂钓","早期教育", "彩民在线", "老年福", "摄影频道", "篮球", "风云音乐",
            "先锋纪录", "汽摩", "留学世界", "梨园","宝贝家","龙岗一套","video11000","video11001","video11002","video11003",
            "中央一台", "中央二台", "中央三台", "中央四台","中央五台" ,"中央六台" ,
            "深圳卫视","深视都市" ,"深视电视剧" ,"深视财经生活" ,"娱乐生活频道" ,
            "深视体育健康" ,"中央七台" ,"中央八台" ,"中央九台" ,"中央十台","中央十一台","中央十二台",
            "翡翠台","本港台","明珠台","国际台","凤凰中文","重庆卫视","广东卫视",
            "广东珠江","天津卫视","江苏卫视","广州新闻","新疆卫视","广西卫视","吉林卫视",
            "河北卫视","北京卫视","辽宁卫视","深视宜和购物","湖南卫视","东南卫视","东方卫视",
            "宁夏卫视","河南卫视","安徽卫视","四川卫视","江西卫视","云南卫视","浙江卫视","湖北卫视",
            "山东卫视","中央三台高清","中央五台高清","天津卫视高清","HBO","凤凰电影",
            "卫视音乐","卫视体育台2","卫视体育","国家地理","华娱卫视","亚洲新闻","中国3D电视试验频道","高清NVOD风尚","TVB8","凤凰资讯","NOW","NHK World",
            "深视都市高清","深视电视剧高清","深视公共高清",
            "中央六台高清","中央八台高清","湖北卫视高清","山东卫视高清","兵团卫视","东方财经",
            "幸福彩","全纪实","游戏风云","劲爆体育","天元围棋","深视DV生活","新视觉HD","动漫秀场","法治天地","欢笑剧场","都市剧场","极速汽车","魅力音乐","高清NVOD综合"
    };

    /**
     * Full channel names. Positions do not line up with ChannelListName: index 0 is "央视音乐" there
     * but "CCTV-1综合频道" here. Any pairing between the two arrays must go by value, not by index.
     */
    public static String[] ChannelListRealName = {"CCTV-1综合频道", "CCTV-2财经频道", "CCTV-3综艺频道",
            "CCTV-4国际频道", "CCTV-5体育频道", "CCTV-6电影频道",
            "CCTV-7军事农业频道", "CCTV-8电视剧频道", "CCTV-9纪录频道",
            "CCTV-10科教频道", "CCTV-11戏曲频道", "CCTV-12社会与法频道",
            "CCTV-13新闻频道", "CCTV-14少儿频道", "CCTV-15音乐频道",
            "北京卫视", "东方卫视", "天津卫视", "重庆卫视",
            "广东卫视", "广西卫视", "东南卫视", "旅游卫视", "浙江卫视",
            "江苏卫视", "江西卫视", "安徽卫视", "湖南卫视",
            "湖北卫视", "河南卫视", "河北卫视", "四川卫视",
            "云南卫视", "贵州卫视", "山东卫视", "山西卫视",
            "陕西卫视", "辽宁卫视", "吉林卫视", "黑龙江卫视",
            "新疆卫视", "西藏卫视", "青海卫视", "甘肃卫视",
            "宁夏卫视", "内蒙古卫视", "湖北影视频道", "湖北教育频道",
            "湖北体育频道", "湖北公共频道",
            "湖北经济频道", "武汉新闻综合频道",
            "武汉文艺频道", "武汉科教生活频道", "武汉影视频道",
            "武汉体育频道", "武汉外语频道", "武汉少儿频道", "武汉教育电视台", "荆州垄上台",
            "优购物", "快乐购物", "金鹰卡通",
            "卡酷动画", "炫动卡通", "CCTV-NEWS", "兵团卫视",
            "中国教育电视台-1", "劲爆体育", "DOXTV", "风云足球","高尔夫网球", "怀旧剧场",
            "风云音乐", "央视精品", "世界地理", "国防军事", "风云剧场",
            "第一剧场", "幸福彩", "梨园", "CHC家庭影院", "都市剧场",
            "欢笑剧场", "法治天地", "七彩戏剧", "魅力音乐", "金色频道",
            "生活时尚", "留学世界", "靓妆", "天元围棋", "汽摩", "英语辅导",
            "先锋记录", "卫生健康", "东方财经", "全纪实", "动漫秀场", "老故事","发现之旅", "环球奇观", "书画",
            "车迷", "快乐垂钓", "中国气象", "人物频道", "环球旅游", "女性时尚", "现代女性", "宝贝家", "新科动漫",
            "先锋乒羽", "老年福", "CCTV-5＋高清", "CHC高清电影", "高清综合", "新视觉娱乐", "凤凰卫视", "凤凰卫视资讯台",
            "深圳卫视","深视都市","深视电视剧","深视财经生活","娱乐生活频道","深视体育健康","深视少儿","深视公共","深视DV生活","深视宜和购物","华娱卫视","星空卫视","厦门卫视","MTV"
            ,"HBO","CINEMAX电影","卫视国际电影","凤凰卫视电影台","索尼动作频道","探索频道","卫视体育台2","卫视音乐","CNN","BBC world","TV5","彭博财经","KBS world","NHK world"
            ,"TVB8","早期教育","摄影频道","篮球","极速汽车","深圳卫视高清","深视体育健康高清","CCTV-1综合频道 高清","CCTV-3综艺频道 高清","CCTV-5体育频道 高清","CCTV-6电影频道 高清",
            "CCTV-8电视剧频道 高清","广东卫视高清","东方卫视高清","黑龙江卫视高清","天津卫视高清","山东卫视高清","湖北卫视高清","高清NVOD影院","高清NVOD剧场","高清NVOD探索","高清NVOD综合","新视觉HD","中国3D电视实验频道","风尚购物","时尚购物","家政","WHTV-1高清","WHTV-2高清","都市剧场 高清","魅力音乐 高清","生活时尚 高清","幸福彩 高清","BTV文艺","山东教育电视台","新动漫","湖南卫视高清","北京卫视高清","江苏卫视高清","浙江卫视高清","CHC动作电影","BTV青少","南昌新闻综合频道","南昌都市频道","南昌资讯频道","南昌公共频道","江西都市频道","江西经视频道","江西影视频道","江西公共频道","江西少儿频道","江西红色经典","江西教育频道","中国教育电视台-2","四川经济频道","成都少儿频道","美食天府","四川新闻资讯频道","湖南经视频道","新视觉体育"
    };

    /**
     * Spelled in the full-name form used by ChannelListRealName, such as "CCTV-1综合频道", so
     * comparisons should use that form rather than the short names.
     */
    public static String[] recOftenChannels = {"湖南卫视","CCTV-1综合频道","江苏卫视","CCTV-3综艺频道","浙江卫视","CCTV-5体育频道",
            "东方卫视","CCTV-6电影频道","北京卫视","天津卫视","山东卫视","湖北卫视","四川卫视","深圳卫视","江西卫视",
            "吉林卫视","重庆卫视","河南卫视","辽宁卫视","贵州卫视","东南卫视","黑龙江卫视","云南卫视"
    };

    /**
     * Checked in this order and matched case-sensitively, which is why upper- and lower-case forms
     * are listed separately. None contains a regex metacharacter, so String.split treats each one
     * literally.
     */
    private static final String[] splitTags = {"<BR/>","<br/>","<BR>","<br>", "</BR>", "</br>"};

    /**
     * Overwrites any earlier value under the same key; the type is stored without any range check.
     */
    public static void saveChannelListType(int type) {
        LogUtil.trace(TAG, "saveChannelListType type=" + type);
        SPUtil.putInt("channel_list_type", type);
    }

    public static int getChannelListType() {
        // Falls back to Tables.Defines.ALL_TYPE when no type has been saved yet.
        int type = SPUtil.getInt("channel_list_type", Tables.Defines.ALL_TYPE);
        LogUtil.trace(TAG, "getChannelListType type=" + type);
        return type;
    }

    // Splits on the first line-break tag found in the name; otherwise returns the name alone.
    public static String[] splitChannelName(String channelName) {
        String[] ss = null;
        for (int i = 0; i < splitTags.length; i++) {
            // A null channelName throws NullPointerException here. Only the first listed tag found
            // is used: in "A<br>B<BR/>C", "<BR/>" comes first in the list, so the result is
            // {"A<br>B", "C"}.
            if (channelName.contains(splitTags[i])) {
                // String.split drops trailing empty strings, so "A<br>" gives {"A"}, and "<br>A"
                // gives {"", "A"}. A name that is only a tag, such as "<br>", gives an empty
                // array.
                ss = channelName.split(splitTags[i]);
                return ss;
            }
        }
        // With no tag present the result holds one element, the unchanged name.
        ss = new String[]{channelName};
        return ss;
    }
}

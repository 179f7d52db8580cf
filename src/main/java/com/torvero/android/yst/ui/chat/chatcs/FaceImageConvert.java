/*
 * Builds, once per process, a lookup from a bracketed face name to its image name, where the name
 * at array index i maps to emoji_(i + 1).
 */
package com.torvero.android.yst.ui.chat.chatcs;

import java.util.HashMap;

/**
 * 表情文字 -> 图片名，例如 "[微笑]" -> "emoji_2"；不认识的返回 null
 */
public class FaceImageConvert {

	/** 第 N 个(从 1 开始)是 emoji_N 的中文名，与聊天页的表情表相同 */
	static final String[] NAMES = {
			"哈哈", "微笑", "开心", "嘻嘻", "眨眼", "色", "飞吻", "亲亲", "调皮", "吐舌",
			"尴尬", "嘿嘿", "思考", "害羞", "生气", "愁", "纠结", "伤心", "笑哭", "流泪",
			"感冒", "尴尬汗", "恶寒", "汗", "惊", "惊呆", "生气了", "怒", "抓狂", "好吃",
			"病了", "XXD", "恶魔", "奸笑", "宝宝", "女人", "天使", "外星人", "便便", "星星",
			"睡觉", "嘴唇", "强", "弱", "OK", "耶", "拜托", "鼓掌", "肌肉", "跳舞",
			"夫妇", "女士帽", "高跟鞋", "长靴", "衬衫", "裙子", "比基尼", "手提包", "丝带", "雨伞",
			"口红", "心", "心碎", "戒指", "钻石", "脚印", "猪", "章鱼", "鲸鱼", "樱花",
			"郁金香", "好运", "玫瑰", "向日葵", "叶子", "棕榈树", "月亮", "太阳", "云", "闪电",
			"下雨", "龙卷风", "南瓜", "幽灵", "圣诞老人", "礼物", "派对", "气球", "相机", "手机",
			"铃铛", "钥匙", "灯泡", "洗澡", "吃药", "打针", "钱", "书本", "调色板", "麦克风",
			"音乐", "麻将", "足球", "滑雪", "游泳", "咖啡", "奶瓶", "干杯", "刀叉", "汉堡",
			"煎蛋", "生日", "巧克力", "棒棒糖", "苹果", "西瓜", "草莓", "医院", "爱情旅馆", "火箭",
			"飞机", "高铁", "公共汽车", "汽车", "警车", "救护车", "自行车", "婴儿", "十八禁", "红叉",
			"红圈", "三点钟", "中国国旗"
	};

	private static FaceImageConvert mInstance;

	private HashMap<String, String> mMap = new HashMap<String, String>();

	private FaceImageConvert() {
		for (int i = 0; i < NAMES.length; i++) {
			// Keys include the brackets, so get("哈哈") misses while get("[哈哈]") returns emoji_1. If
			// two entries shared a name, the later index would win for that key.
			mMap.put("[" + NAMES[i] + "]", "emoji_" + (i + 1));
		}
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still build a single map.
	 */
	public static synchronized FaceImageConvert getInstance() {
		if (mInstance == null) {
			mInstance = new FaceImageConvert();
		}
		return mInstance;
	}

	public String get(String key) {
		return mMap.get(key);
	}
}

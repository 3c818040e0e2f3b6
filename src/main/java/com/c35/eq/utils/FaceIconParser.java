/*
 * Turns emoticon names found in chat text into inline images and supplies the emoticon list for a
 * picker. A static block registers every name with its drawable. It fills faceIconMap with all
 * aliases and keeps in showFaceDatas only the first name seen for each drawable. getInstance
 * builds mPattern, a regex alternation of all names, on its first call. addFaceIconSpans then
 * scans text with that pattern and places an ImageSpan over each match. Because mPattern is set
 * only inside getInstance, addFaceIconSpans needs the instance obtained from getInstance.
 */
package com.c35.eq.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.c35.eq.EQApp;
import com.c35.eq.R;
import com.c35.eq.entity.FaceIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceIconParser {
	/**
	 * Created lazily by getInstance together with mPattern.
	 */
	private static FaceIconParser mInstance = null;
	/**
	 * Every registered name, bracketed or alias, mapped to its drawable id; it is the source for
	 * both the regex and the span lookup.
	 */
	private static ConcurrentHashMap<String, Integer> faceIconMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Registration order matters, because the dedupe loop keeps the earliest name for each
	 * drawable.
	 */
	private static List<FaceIcon> mFaceIcons = new ArrayList<FaceIcon>();
	/**
	 * One entry per drawable, in registration order, for display.
	 */
	private static List<FaceIcon> showFaceDatas = new ArrayList<FaceIcon>();
	/**
	 * Used only while filling showFaceDatas, to test whether a drawable id has already been taken.
	 */
	private static ConcurrentHashMap<String, Integer> showFaceIconMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Null until the first getInstance call.
	 */
	private static Pattern mPattern;

	static {
		// Each drawable is listed with its bracketed name first and then its aliases, so the
		// bracketed form is the one the picker shows.
		mFaceIcons.add(new FaceIcon("[闭嘴]", R.drawable.expression));
		mFaceIcons.add(new FaceIcon("/biz", R.drawable.expression));
		mFaceIcons.add(new FaceIcon("[流泪]", R.drawable.expression2));
		mFaceIcons.add(new FaceIcon("/liul", R.drawable.expression2));
		mFaceIcons.add(new FaceIcon("[可爱]", R.drawable.expression3));
		mFaceIcons.add(new FaceIcon("/kea", R.drawable.expression3));
		mFaceIcons.add(new FaceIcon("[花心]", R.drawable.expression5));
		mFaceIcons.add(new FaceIcon("/huax", R.drawable.expression5));
		mFaceIcons.add(new FaceIcon("[发呆]", R.drawable.expression6));
		mFaceIcons.add(new FaceIcon("/fad", R.drawable.expression6));
		mFaceIcons.add(new FaceIcon("[呵呵]", R.drawable.expression7));
		mFaceIcons.add(new FaceIcon("/heh", R.drawable.expression7));
		mFaceIcons.add(new FaceIcon("[感动]", R.drawable.expression8));
		mFaceIcons.add(new FaceIcon("/gand", R.drawable.expression8));
		mFaceIcons.add(new FaceIcon("[调皮]", R.drawable.expression9));
		mFaceIcons.add(new FaceIcon("/tiaop", R.drawable.expression9));
		mFaceIcons.add(new FaceIcon("[酷]", R.drawable.expression10));
		mFaceIcons.add(new FaceIcon("/kuk", R.drawable.expression10));
		mFaceIcons.add(new FaceIcon("[泪]", R.drawable.expression11));
		mFaceIcons.add(new FaceIcon("/leil", R.drawable.expression11));
		mFaceIcons.add(new FaceIcon("[怒]", R.drawable.expression13));
		mFaceIcons.add(new FaceIcon("/nun", R.drawable.expression13));
		mFaceIcons.add(new FaceIcon("[尴尬]", R.drawable.expression14));
		mFaceIcons.add(new FaceIcon("/gang", R.drawable.expression14));
		mFaceIcons.add(new FaceIcon("[哈哈]", R.drawable.expression15));
		mFaceIcons.add(new FaceIcon("/hah", R.drawable.expression15));
		mFaceIcons.add(new FaceIcon("[惊恐]", R.drawable.expression16));
		mFaceIcons.add(new FaceIcon("/jingk", R.drawable.expression16));
		// A second alias for expression16; both aliases still match in text, but neither reaches
		// the picker list.
		mFaceIcons.add(new FaceIcon("/jink", R.drawable.expression16));
		mFaceIcons.add(new FaceIcon("[抓狂]", R.drawable.expression17));
		mFaceIcons.add(new FaceIcon("/zhuak", R.drawable.expression17));
		mFaceIcons.add(new FaceIcon("[傲慢]", R.drawable.expression18));
		mFaceIcons.add(new FaceIcon("/aom", R.drawable.expression18));
		mFaceIcons.add(new FaceIcon("[饥饿]", R.drawable.expression19));
		mFaceIcons.add(new FaceIcon("/jie", R.drawable.expression19));
		mFaceIcons.add(new FaceIcon("[汗]", R.drawable.expression20));
		mFaceIcons.add(new FaceIcon("/hanh", R.drawable.expression20));
		mFaceIcons.add(new FaceIcon("[可怜]", R.drawable.expression21));
		mFaceIcons.add(new FaceIcon("/kel", R.drawable.expression21));
		mFaceIcons.add(new FaceIcon("[难过]", R.drawable.expression22));
		mFaceIcons.add(new FaceIcon("/nang", R.drawable.expression22));
		mFaceIcons.add(new FaceIcon("[委屈]", R.drawable.expression23));
		mFaceIcons.add(new FaceIcon("/weiq", R.drawable.expression23));
		mFaceIcons.add(new FaceIcon("[鄙视]", R.drawable.expression24));
		mFaceIcons.add(new FaceIcon("/bis", R.drawable.expression24));
		mFaceIcons.add(new FaceIcon("[哈欠]", R.drawable.expression25));
		mFaceIcons.add(new FaceIcon("/haq", R.drawable.expression25));
		mFaceIcons.add(new FaceIcon("[抠鼻]", R.drawable.expression26));
		mFaceIcons.add(new FaceIcon("/koub", R.drawable.expression26));
		mFaceIcons.add(new FaceIcon("[再见]", R.drawable.expression27));
		mFaceIcons.add(new FaceIcon("/zaij", R.drawable.expression27));
		mFaceIcons.add(new FaceIcon("[衰]", R.drawable.expression28));
		mFaceIcons.add(new FaceIcon("/shuai", R.drawable.expression28));
		mFaceIcons.add(new FaceIcon("[晕]", R.drawable.expression29));
		mFaceIcons.add(new FaceIcon("/yun", R.drawable.expression29));
		// A third name for expression29; every name listed here becomes one alternative in the
		// pattern.
		mFaceIcons.add(new FaceIcon(":yun", R.drawable.expression29));
		mFaceIcons.add(new FaceIcon("[嘘]", R.drawable.expression30));
		mFaceIcons.add(new FaceIcon("/xux", R.drawable.expression30));
		mFaceIcons.add(new FaceIcon("[疑问]", R.drawable.expression31));
		mFaceIcons.add(new FaceIcon("/yiw", R.drawable.expression31));
		mFaceIcons.add(new FaceIcon("[怒骂]", R.drawable.expression32));
		mFaceIcons.add(new FaceIcon("/num", R.drawable.expression32));
		mFaceIcons.add(new FaceIcon("[奋斗]", R.drawable.expression33));
		mFaceIcons.add(new FaceIcon("/fend", R.drawable.expression33));
		mFaceIcons.add(new FaceIcon("[困]", R.drawable.expression34));
		mFaceIcons.add(new FaceIcon("/kunk", R.drawable.expression34));
		mFaceIcons.add(new FaceIcon("[亲亲]", R.drawable.expression35));
		mFaceIcons.add(new FaceIcon("/qinq", R.drawable.expression35));
		mFaceIcons.add(new FaceIcon("[左哼哼]", R.drawable.expression36));
		mFaceIcons.add(new FaceIcon("/zuohh", R.drawable.expression36));
		mFaceIcons.add(new FaceIcon("[右哼哼]", R.drawable.expression37));
		mFaceIcons.add(new FaceIcon("/youhh", R.drawable.expression37));
		mFaceIcons.add(new FaceIcon("[坏笑]", R.drawable.expression38));
		mFaceIcons.add(new FaceIcon("/huaix", R.drawable.expression38));
		mFaceIcons.add(new FaceIcon("[擦汗]", R.drawable.expression39));
		mFaceIcons.add(new FaceIcon("/cah", R.drawable.expression39));
		mFaceIcons.add(new FaceIcon("[敲打]", R.drawable.expression40));
		mFaceIcons.add(new FaceIcon("/qiaod", R.drawable.expression40));
		mFaceIcons.add(new FaceIcon("[吃惊]", R.drawable.expression41));
		mFaceIcons.add(new FaceIcon("/chij", R.drawable.expression41));
		mFaceIcons.add(new FaceIcon("[抽烟]", R.drawable.expression42));
		mFaceIcons.add(new FaceIcon("/chouy", R.drawable.expression42));
		mFaceIcons.add(new FaceIcon("[惊吓]", R.drawable.expression43));
		mFaceIcons.add(new FaceIcon("/jingx", R.drawable.expression43));
		mFaceIcons.add(new FaceIcon("[骷髅]", R.drawable.expression44));
		mFaceIcons.add(new FaceIcon("/kul", R.drawable.expression44));
		mFaceIcons.add(new FaceIcon("[鼓掌]", R.drawable.expression45));
		mFaceIcons.add(new FaceIcon("/guz", R.drawable.expression45));
		mFaceIcons.add(new FaceIcon("[猪头]", R.drawable.expression46));
		mFaceIcons.add(new FaceIcon("/zhut", R.drawable.expression46));
		mFaceIcons.add(new FaceIcon("[心]", R.drawable.expression47));
		mFaceIcons.add(new FaceIcon("/xinx", R.drawable.expression47));
		mFaceIcons.add(new FaceIcon("[伤心]", R.drawable.expression48));
		mFaceIcons.add(new FaceIcon("/shangx", R.drawable.expression48));
		mFaceIcons.add(new FaceIcon("[害羞]", R.drawable.expression49));
		mFaceIcons.add(new FaceIcon("/haix", R.drawable.expression49));
		mFaceIcons.add(new FaceIcon("[握手]", R.drawable.expression50));
		mFaceIcons.add(new FaceIcon("/wos", R.drawable.expression50));
		mFaceIcons.add(new FaceIcon("[弱]", R.drawable.expression51));
		mFaceIcons.add(new FaceIcon("/ruor", R.drawable.expression51));
		mFaceIcons.add(new FaceIcon("[good]", R.drawable.expression52));
		mFaceIcons.add(new FaceIcon("/good", R.drawable.expression52));
		mFaceIcons.add(new FaceIcon("[胜利]", R.drawable.expression53));
		mFaceIcons.add(new FaceIcon("/shengl", R.drawable.expression53));
		mFaceIcons.add(new FaceIcon("[抱拳]", R.drawable.expression54));
		mFaceIcons.add(new FaceIcon("/baoq", R.drawable.expression54));
		mFaceIcons.add(new FaceIcon("[偷笑]", R.drawable.expression55));
		mFaceIcons.add(new FaceIcon("/toux", R.drawable.expression55));
		mFaceIcons.add(new FaceIcon("[睡觉]", R.drawable.expression56));
		mFaceIcons.add(new FaceIcon("/shuij", R.drawable.expression56));

		for (FaceIcon item : mFaceIcons) {
			faceIconMap.put(item.getNameStr(), item.getResourceId());
			// values().contains scans every stored id. For example, the bracketed name for
			// R.drawable.expression is stored first, so its alias '/biz' finds that id already
			// present and is skipped.
			if (!showFaceIconMap.values().contains(item.getResourceId())) {
				showFaceIconMap.put(item.getNameStr(), item.getResourceId());
				showFaceDatas.add(item);
			}
		}

	}

	/**
	 * The static block has already filled faceIconMap when this runs, so the pattern covers every
	 * name. Later calls return the same object and reuse the same pattern.
	 */
	public static FaceIconParser getInstance() {
		if (mInstance == null) {
			mInstance = new FaceIconParser();
			mPattern = buildPattern();
		}
		return mInstance;
	}

	/**
	 * 
	 * <p>
	 * Title: 获取表情数据
	 * </p>
	 * <p>
	 * Description:过滤掉重复的图片名
	 * </p>
	 * 
	 * @return list
	 */
	public List<FaceIcon> getFaceIconLists() {
		// Returns the static list itself, so every caller shares the same list object.
		return showFaceDatas;
	}

	/**
	 * Exposes the full map including aliases, unlike getFaceIconLists.
	 */
	public ConcurrentHashMap<String, Integer> getFaceIconMap() {
		return faceIconMap;
	}

	/**
	 * Joins all names into one group such as (A|B|C). Each name is quoted so '[' and ']' match
	 * literally instead of opening a character class. Each name is followed by '|', and the
	 * trailing '|' is then replaced with ')'. The order of alternatives follows
	 * ConcurrentHashMap's iteration order, which the map does not define.
	 */
	private static Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (String resourceStr : faceIconMap.keySet()) {
			patternString.append(Pattern.quote(resourceStr));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	public CharSequence addFaceIconSpans(CharSequence text) {
		// Width in pixels of each icon box; the height is fixed by setBounds below.
		int smileSize = 40;
		// Copies the text so spans can be attached without touching the caller's CharSequence.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		// find resumes after the previous match, so two emoticons written back to back each get
		// their own span.
		while (matcher.find()) {
			String key = matcher.group();
			// The match is always a key of faceIconMap, since the pattern was built from those
			// keys, so a value is found.
			Integer value = faceIconMap.get(key);
			int resId = value.intValue();

			// Loads through the application context in EQApp.context, so no Activity is needed.
			Drawable icoDrawable = EQApp.context.getResources().getDrawable(
					resId);

			if (icoDrawable != null) {
				// Left 0, top 8, right 40, bottom 48: a 40 by 40 box shifted 8 pixels down, drawn
				// baseline-aligned by the span.
				icoDrawable.setBounds(0, 8, smileSize, 48);

				// The span covers exactly the name's characters, and EXCLUSIVE_EXCLUSIVE keeps
				// text typed at either edge out of the image.
				builder.setSpan(new ImageSpan(icoDrawable, ImageSpan.ALIGN_BASELINE), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// The characters are unchanged; only the spans alter how matched names render.
		return builder;
	}
}

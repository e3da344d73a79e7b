/*
 * Groups names under the uppercase first letter of their pinyin, using pinyin4j, and keeps the
 * groups in parallel key and name lists. HashList calls getFirstChar on each added name and
 * appends new keys in arrival order. sortKeyComparator later reorders keys and groups together,
 * and groups are read back by position.
 */
package com.example.datiba.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按拼音首字母分组的名称列表，用于省市选择框
 */
public class AssortPinyinList {

	private final HashList mHashList = new HashList();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public AssortPinyinList() {
		// Uppercase without tones, so keys compare directly with 'A' to 'Z'.
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public HashList getHashList() {
		return mHashList;
	}

	/**
	 * 名称的拼音首字母（大写），非字母开头的归为"#"
	 */
	public String getFirstChar(String name) {
		String pinyin = getPinyin(name);
		char first = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
		// A digit, a Latin punctuation mark or an empty name gives '#'; for example, '1号' gives
		// '#'.
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	/**
	 * 名称的拼音（大写，无声调），非汉字原样保留
	 */
	public String getPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A character with several readings uses the first one; characters without pinyin are
			// uppercased as they are, so 'abc' gives 'ABC'.
			sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(Character.toUpperCase(c)));
		}
		return sb.toString();
	}

	/**
	 * 按首字母分组的列表：每组一个首字母，组内是名称
	 */
	public class HashList {
		private final List<String> mKeys = new ArrayList<String>();
		private final List<List<String>> mGroups = new ArrayList<List<String>>();

		public void add(String text, String value) {
			String key = getFirstChar(text);
			// A linear search over the keys; the name is appended to its group unsorted.
			int index = mKeys.indexOf(key);
			if (index < 0) {
				mKeys.add(key);
				mGroups.add(new ArrayList<String>());
				index = mKeys.size() - 1;
			}
			mGroups.get(index).add(text);
		}

		public void sortKeyComparator(final Comparator<String> comparator) {
			// Sorts positions instead of keys, so each group moves with its key and the two lists
			// stay the same length and aligned.
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < mKeys.size(); i++) {
				order.add(i);
			}
			Collections.sort(order, new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return comparator.compare(mKeys.get(lhs), mKeys.get(rhs));
				}
			});
			List<String> keys = new ArrayList<String>();
			List<List<String>> groups = new ArrayList<List<String>>();
			for (int i : order) {
				keys.add(mKeys.get(i));
				groups.add(mGroups.get(i));
			}
			// Refills the existing lists in place rather than replacing them.
			mKeys.clear();
			mKeys.addAll(keys);
			mGroups.clear();
			mGroups.addAll(groups);
		}

		public int size() {
			return mKeys.size();
		}

		public List<String> getValueListIndex(int group) {
			return mGroups.get(group);
		}

		public String getValueIndex(int group, int child) {
			return mGroups.get(group).get(child);
		}
	}
}

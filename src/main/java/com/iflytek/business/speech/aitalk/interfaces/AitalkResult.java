package com.iflytek.business.speech.aitalk.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * One recognised sentence: its id in the grammar, the engine's confidence and its slots.
 */
public class AitalkResult {
	public final int mSentenceId;
	public final int mConfidence;
	/** The slot count the engine reported; mSlots may hold fewer, as empty slots are not added. */
	public final int mSlotCount;
	public final List<Slot> mSlots = new ArrayList<Slot>();

	/** The items recognised in one slot, ids and texts in parallel. */
	public static class Slot {
		public final String mName;
		public final int mItemCount;
		public final int[] mItemIds;
		public final String[] mItemTexts;

		/**
		 * The arrays are kept as given, not copied. mItemCount is stored apart from their lengths.
		 */
		Slot(String name, int count, int[] ids, String[] texts) {
			mName = name;
			mItemCount = count;
			mItemIds = ids;
			mItemTexts = texts;
		}
	}

	public AitalkResult(int sentenceId, int confidence, int slotCount) {
		mSentenceId = sentenceId;
		mConfidence = confidence;
		mSlotCount = slotCount;
	}

	/**
	 * Each call appends one slot, in call order; nothing checks the count against mSlotCount.
	 */
	public void AddSlot(String name, int count, int[] ids, String[] texts) {
		mSlots.add(new Slot(name, count, ids, texts));
	}
}

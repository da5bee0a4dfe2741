package com.dorvovo.utils;

import com.alibaba.fastjson.JSON;

/**
 * Results of a prediction, as PredictCache keeps and updates them.
 */
public class Predict {

	/**
	 * A predicted continuation: its tokens, the part of the current token already typed, and the
	 * rescues and completions that update() carries over.
	 */
	public static class LongPredictResult {
		public String[] tokens;
		public String current;
		public String[] rescues;
		public String[] rCompletions;

		public LongPredictResult(String[] tokens, String current, String[] rescues, String[] rCompletions) {
			this.tokens = tokens;
			this.current = current;
			this.rescues = rescues;
			this.rCompletions = rCompletions;
		}
	}

	/**
	 * A ranked word with its probability.
	 */
	public static class SortResult {
		public String word;
		public float prob;

		public SortResult(String word, float prob) {
			this.word = word;
			this.prob = prob;
		}
	}

	public static class PredictResult {
		public LongPredictResult[] longPredicts;
		public SortResult[] sortResults;

		public PredictResult(LongPredictResult[] longPredicts, SortResult[] sortResults) {
			this.longPredicts = longPredicts;
			this.sortResults = sortResults;
		}

		// the token count of the longest long prediction, 0 with none
		private int longest() {
			int max = 0;
			for (LongPredictResult r : longPredicts) {
				max = Math.max(max, r.tokens.length);
			}
			return max;
		}

		public boolean betterThan(PredictResult other) {
			return longest() > other.longest();
		}

		@Override
		public String toString() {
			return JSON.toJSONString(this);
		}
	}
}

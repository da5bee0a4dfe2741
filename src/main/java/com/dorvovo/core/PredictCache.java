/*
 * Keeps a shared cache of prediction results by typed prefix, and rebases a cached result onto a
 * longer prefix so it can be reused. put, get and print lock the single instance from getInstance,
 * while update is static and works only on its arguments. update takes the longest long prediction
 * as a guide, matches its tokens against the newly typed text, then keeps only long predictions
 * that agree with it, cutting typed text off their tokens.
 */
package com.dorvovo.core;

import com.dorvovo.utils.Pair;
import com.dorvovo.utils.Predict.LongPredictResult;
import com.dorvovo.utils.Predict.PredictResult;
import com.dorvovo.utils.Predict.SortResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Process-wide cache of at most CACHE_SIZE (10) predictions keyed by exact prefix, with the
 * newest entries at the end of the list.
 */
public class PredictCache {
	final static int CACHE_SIZE = 10;
	static protected PredictCache instance = null;
	/** 返回唯一实例 */
	public static synchronized PredictCache getInstance(){
		if(instance==null){
			instance = new PredictCache();
		}
		return instance;
	}
	/**
	 * Oldest entry sits at index 0 and the newest at the end; put keeps each prefix at most once.
	 */
	public List<Pair<String,PredictResult>> cache = new LinkedList<Pair<String,PredictResult>>();
	
	public synchronized void put(String prefix, PredictResult pr){
		// The method returns right after changing the list, so the loop never continues past a
		// removal.
		for (Pair<String, PredictResult> p : cache) {
			if( p.getFirst().equals(prefix)){
				// An equal or worse result leaves the old entry in place; a better one replaces it
				// and moves it to the newest end.
				if(pr.betterThan(p.getSecond())){
					cache.remove(p);
					cache.add(new Pair<String, PredictResult>(prefix,pr));
				}
				return; // update
			}
		}
		// insert
		cache.add(new Pair<String, PredictResult>(prefix,pr));
		// Going one over CACHE_SIZE, as with an 11th entry, evicts the oldest entry at index 0.
		if(cache.size()>CACHE_SIZE){
			cache.remove(0);
		}
	}
	
	public synchronized void print(){
		for (int i=0; i<cache.size(); i++) {
			System.out.printf("%d:[%s]\n", i, cache.get(i).getSecond().toString());
		}
	}
	
	public synchronized PredictResult get(String prefix){
		// Scans from newest to oldest and returns null when no entry has exactly this prefix.
		for(int i=cache.size()-1; i>=0; i--){
			Pair<String, PredictResult> p = cache.get(i);
			if( p.getFirst().equals(prefix)){
				return p.getSecond();
			}
		}
		return null;
	}
	
	private final static Pattern LTRIM = Pattern.compile("^\\s+");

	/**
	 * Uses the \s class, which by default matches only ASCII whitespace, unlike trim, which drops
	 * every char up to space.
	 */
	public static String ltrim(String s) {
        return LTRIM.matcher(s).replaceAll("");
    }

	/** Whether lr has the first i tokens of longer and a next token that begins with left. */
	private static boolean matches(LongPredictResult lr, LongPredictResult longer, int i, String left) {
		return lr.tokens.length>i && lr.tokens[i].startsWith(left)
				&& Arrays.asList(lr.tokens).subList(0, i).equals(Arrays.asList(longer.tokens).subList(0, i));
	}
	
	public static PredictResult update(String prefix, String newPrefix, PredictResult pr){
		// Returns null when newPrefix does not extend prefix, and pr itself when the two are
		// equal.
		if(newPrefix.startsWith(prefix)){
			if(newPrefix.equals(prefix))
				return pr;
			String newString = newPrefix.substring(prefix.length());
			
			LongPredictResult longer = null;
			int max=-1;
			// Strict > keeps the first of equally long predictions; an empty longPredicts leaves
			// longer null.
			for (LongPredictResult r: pr.longPredicts) {
				if(r.tokens.length>max){
					max = r.tokens.length;
					longer = r;
				}
			}
			if(longer==null){
				// no long predictions available
				return null;
			}
			SortResult[] sortResults = pr.sortResults;
			String[] realInputTokens = new String[longer.tokens.length];
			
			// Empty tokens record the whitespace before the next text, and non-empty ones must
			// follow optional whitespace exactly; i ends as the count consumed. E.g. prefix "ab",
			// newPrefix "ab foo ba", tokens ["", "foo", "bar"]: real input [" ", "foo"], newString
			// " ba", i = 2.
			int i=0;
			for(; i<longer.tokens.length; i++){
				String rs = ltrim(newString);
				if(longer.tokens[i].isEmpty()){
					realInputTokens[i] = newString.substring(0, newString.length()-rs.length());
				}else{
					if(rs.startsWith(longer.tokens[i])){
						realInputTokens[i] = longer.tokens[i];
						newString = rs.substring(longer.tokens[i].length());
					}else{
						break;
					}
				}
			}
			
			// The leftover, past any whitespace, must begin the next predicted token. Each branch
			// keeps only long predictions that match the typed tokens and leftover as well.
			String left = ltrim(newString);
			// Yields null when every guide token was consumed or the leftover does not begin the
			// next one.
			if(longer.tokens.length>i && longer.tokens[i].startsWith(left)){
				// Nothing consumed: cut the leftover off each first token and append the raw
				// newString to current.
				if(i==0){
					List<LongPredictResult> newTokensList = new ArrayList<LongPredictResult>();
					for (LongPredictResult lr : pr.longPredicts) {
						if(matches(lr, longer, i, left)){
							String[] newTokens = Arrays.copyOfRange(lr.tokens, i, lr.tokens.length);
							newTokens[0] = newTokens[0].substring(left.length());
							LongPredictResult newLp = new LongPredictResult(newTokens, lr.current+newString, lr.rescues, lr.rCompletions);
							newTokensList.add(newLp);
						}
					}
					return new PredictResult(newTokensList.toArray(new LongPredictResult[0]), sortResults);
				}else if(newString.isEmpty()){
					List<LongPredictResult> newTokensList = new ArrayList<LongPredictResult>();
					for (LongPredictResult lr : pr.longPredicts) {
						if(matches(lr, longer, i, left)){
							String[] newTokens = new String[lr.tokens.length-i+1];
							System.arraycopy(lr.tokens, i, newTokens, 1, lr.tokens.length-i);
							newTokens[0] = "";
							
							String newCurrent = realInputTokens[i-1];
							if(i==1){
								newCurrent = lr.current + newCurrent;
							}
							LongPredictResult newLp = new LongPredictResult(newTokens, newCurrent, lr.rescues, lr.rCompletions);
							newTokensList.add(newLp);
						}
					}
					return new PredictResult(newTokensList.toArray(new LongPredictResult[0]), sortResults);
				}else if(newString.trim().isEmpty()){
					// gap is all spaces
					List<LongPredictResult> newTokensList = new ArrayList<LongPredictResult>();
					for (LongPredictResult lr : pr.longPredicts) {
						if(matches(lr, longer, i, left)){
							String[] newTokens = Arrays.copyOfRange(lr.tokens, i, lr.tokens.length);
							LongPredictResult newLp = new LongPredictResult(newTokens, "", lr.rescues, lr.rCompletions);
							newTokensList.add(newLp);
						}
					}
					return new PredictResult(newTokensList.toArray(new LongPredictResult[0]), sortResults);
				}else{
					// In the example, "ba" matches "bar", giving tokens ["r"] and current "ba".
					newString = newString.trim();
					List<LongPredictResult> newTokensList = new ArrayList<LongPredictResult>();
					for (LongPredictResult lr : pr.longPredicts) {
						if(matches(lr, longer, i, newString)){
							String[] newTokens = Arrays.copyOfRange(lr.tokens, i, lr.tokens.length);
							newTokens[0] = newTokens[0].substring(newString.length());
							LongPredictResult newLp = new LongPredictResult(newTokens, newString, lr.rescues, lr.rCompletions);
							newTokensList.add(newLp);
						}
					}
					return new PredictResult(newTokensList.toArray(new LongPredictResult[0]), sortResults);
				}
			}
			return null;
		}
		return null;
	}
}

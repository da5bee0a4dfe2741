/*
 * One sub-token and its probability, as SortData.tokenProbs lists them.
 */
package com.dorvovo.staticAnalysis;

public class WordWithProb {
    public String word;
    public float prob;

    public WordWithProb(String word, float prob) {
        this.word = word;
        this.prob = prob;
    }
}

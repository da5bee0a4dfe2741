package com.dorvovo.staticAnalysis;

import java.util.List;

/**
 * A ranked candidate with its probability and the probabilities of its sub-tokens.
 */
public class SortData {
    public String word;
    public float prob;
    public boolean flag;
    public List<WordWithProb> tokenProbs;

    public SortData(String word, float prob, boolean flag, List<WordWithProb> tokenProbs) {
        this.word = word;
        this.prob = prob;
        this.flag = flag;
        this.tokenProbs = tokenProbs;
    }
}

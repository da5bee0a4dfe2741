/*
 * Runs Sort against a live tokenize process and the bpetk tool. One test starts Tokenizer on port
 * 8787, waits until it accepts connections, ranks candidates, then ranks again once the process is
 * gone; the others split words locally and run a shell command.
 */
package com.dorvovo.staticAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dorvovo.core.LoginStatus;
import com.dorvovo.core.PredictContext;

import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class SortTest {
    private static final PredictContext context = new PredictContext(new LoginStatus("tester"));
    private static final List<String> candidates = Arrays.asList("getName", "getValue", "size", "");

    /**
     * The endpoint is fixed to port 8787, where the test's process listens.
     */
    private static List<SortData> rank(Set<String> prioritized, String model) {
        Map<String, Integer> vocab = new HashMap<>();
        vocab.put("get", 1);
        vocab.put("Name", 2);
        vocab.put("Name<e>", 3);
        vocab.put("Value<e>", 4);
        vocab.put("size<e>", 5);
        JSONArray probsHistory = JSON.parseArray("[[[1, 0.8], [5, 0.1]], [[3, 0.6], [4, 0.2]]]");
        JSONArray rawProbs = JSON.parseArray("[\"get:0.8\", \"Name<e>:0.6\"]");
        return Sort.results(context, candidates, rawProbs, probsHistory, prioritized, vocab, "http://localhost:8787/", model);
    }

    private static String words(List<SortData> ranked) {
        StringBuilder sb = new StringBuilder();
        for (SortData d : ranked) {
            sb.append(d.word).append(' ').append(d.prob).append(';');
        }
        return sb.toString();
    }

    @Test
    public void resultsRanksThroughTokenizeEndpoint() throws Exception {
        Process tokenizer = new ProcessBuilder("java", "stubs/Tokenizer.java", "8787").inheritIO().start();
        try {
            // Polls up to 200 times, 100 ms apart, about 20 seconds, until the server accepts a
            // connection.
            for (int i = 0; i < 200; i++) {
                try (Socket ignored = new Socket("localhost", 8787)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            // getName and getValue share get (0.8 at step 0), then differ by Name<e> 0.6 and
            // Value<e> 0.2; size<e> has 0.1, and the empty candidate gives no entry.
            assertEquals("getName 0.6;getValue 0.2;size 0.1;", words(rank(Collections.<String>emptySet(), "java")));
            // A prioritized word is expected first even though it has the lowest probability.
            assertEquals("size", rank(Collections.singleton("size"), "java").get(0).word);
        } finally {
            tokenizer.destroy();
            tokenizer.waitFor();
        }
        // With the process stopped nothing answers on the port, and the test expects an empty list
        // rather than an exception.
        assertTrue(rank(Collections.<String>emptySet(), "stopped").isEmpty());
    }

    @Test
    public void splitWordLocalThroughBpetk() throws Exception {
        Sort.startBpetk();
        List<List<String>> rows = Collections.emptyList();
        // Retries up to 100 times, 100 ms apart, until splitWordLocal returns rows after
        // startBpetk.
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            rows = Sort.splitWordLocal(Arrays.asList("getName", "max_size"));
        }
        assertEquals(Arrays.asList(Arrays.asList("get", "Name"), Arrays.asList("max_", "size")), rows);
        assertEquals(Arrays.asList(Arrays.asList("size")), Sort.splitWordLocal(Arrays.asList("size")));
    }

    @Test
    public void exeCmdReturnsOutput() {
        assertEquals("hi\n", Sort.exeCmd(new String[] {"echo", "hi"}));
    }
}

/*
 * Ranks candidate completion tokens by how closely their sub-token split follows a model's
 * step-by-step choices and probabilities. results() gets each candidate's split from splitWords,
 * which keeps an LRU cache per endpoint and model and fetches misses in one HTTP tokenize call. It
 * then reads probabilities from probsHistory, scores, sorts and prunes the candidates. A separate
 * local path runs a bpetk executable: startBpetk starts it, read() parses its output and completes
 * Futures stored in resMap, and splitWordLocal writes requests to it. The static lists and
 * probsMap are reused by every call, which is why results is synchronized.
 */
package com.dorvovo.staticAnalysis;

import com.dorvovo.core.API;
import com.dorvovo.core.PredictContext;
import com.github.kevinsawicki.http.HttpRequest;
import com.dorvovo.lib.LRUCache;
import com.dorvovo.lib.Preference;
import com.dorvovo.utils.HttpHelper;
import com.dorvovo.utils.shims.StringUtils;
import com.dorvovo.utils.shims.function.Consumer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FilenameUtils;

public class Sort {

    /**
     * Folder that startBpetk takes the bpetk executable from.
     */
    private static File bpe_file = new File(Preference.getBpeFolder());
    /**
     * Two threads: startBpetk's restart loop holds one while it waits on the process, and the
     * reader task submitted by read() runs on the other.
     */
    static ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * Maps "step:vocabId" to the probability the model gave that vocabulary id at that step;
     * results() rebuilds it on each call.
     */
    static Map<String, Float> probsMap = new HashMap<>(20000);
    // variables used in results function
    static List<BpeSortData> bpeSort = new ArrayList<>(1000);
    /**
     * results() returns this same list and clears it on the next call, so a caller that keeps the
     * result must copy it first.
     */
    static List<SortData> sortList = new ArrayList<>(1000);

    // The semaphore has no permit until set() releases one from the reader's thread, so get() blocks until a value arrives.
    static class Future<T> {
        final Semaphore lock;
        T value;

        public Future() {
            this.lock = new Semaphore(0);
        }

        public void set(T value) {
            this.value = value;
            this.lock.release();
        }

        public T get() {
            lock.acquireUninterruptibly();
            return value;
        }
    }

    /**
     * Pending local split requests, keyed by the decimal resKey value; read() finds an entry by
     * the text before the first colon of a bpetk output line.
     */
    static Map<String, Future<List<List<String>>>> resMap = new HashMap<>(20000);
    /**
     * Incremented once per splitWordLocal call, so every request gets a new key: "1", "2", and so
     * on.
     */
    static AtomicInteger resKey = new AtomicInteger();
    /**
     * Keyed by endpoint and model name joined without a separator, each mapping to its own LRU
     * cache of 20000 words.
     */
    static Map<String/*endpoint model*/, LRUCache<String,List<String>>> splitWordsCacheMap = new HashMap<>();


    /**
     * Scores each candidate by matchedLevel, the number of leading sub-tokens that equal the
     * model's chosen word at each step, and by matchedProb. With split [get, Name<e>] and rawProbs
     * ["get:0.9","Value<e>:0.6"], step 0 matches, giving level 1. Step 1 differs, so matchedProb
     * becomes the probability of Name<e> at step 1. Candidates are then sorted and pruned into
     * sortList.
     */
    public static synchronized List<SortData> results(PredictContext predictContext, List<String> sort_analysis_result, JSONArray rawProbs, JSONArray probsHistory,Set<String> prioritizedItems, Map<String, Integer> vocab, String endpoint, String realModel) {
        bpeSort.clear();
        sortList.clear();
        probsMap.clear();

        // An empty map means the tokenizer returned a different number of rows than were
        // requested, or nothing was split, so no candidate is returned.
        Map<String, List<String>> stringListMap = splitWords(predictContext,sort_analysis_result, endpoint, realModel);
        if (stringListMap.size() == 0) {
            return sortList;
        }

        // probsHistory[i] holds [vocabId, prob] pairs for step i; the pair [57, 0.4] at step 2
        // becomes the key "2:57" with the value 0.4.
        int size = probsHistory.size();
        for (int i = 0; i < size; i++) {
            JSONArray jsonArray = probsHistory.getJSONArray(i);
            int len = jsonArray.size();
            for (int j = 0; j < len; j++) {
                JSONArray probPair = jsonArray.getJSONArray(j);
                probsMap.put(i + ":" + probPair.getInteger(0), probPair.getFloat(1));
            }
        }
        for (String saToken : sort_analysis_result) {
            List<WordWithProb> tokenProbs = new ArrayList<>(100);
            int matchedLevel = 0;
            float matchedProb = 0f;
            int rawSize = rawProbs.size();
            for (int i = 0; i < rawSize; i++) {
                // finalChoice holds the model's word at step i, followed by a colon and more text;
                // the word is everything before the last colon.
                String finalChoice = rawProbs.getString(i);
                List<String> res = stringListMap.get(saToken);
                // A candidate missing from the split map keeps level 0 and prob 0.
                if (res != null) {
                    // The loop stops on a mismatch or at the last sub-token, so i never runs past
                    // the end of res while res is non-empty.
                    String bestSubToken = res.get(i);
                    float bestProb = 0;
                    if (vocab.containsKey(bestSubToken)) {
                        Integer vocabId = vocab.get(bestSubToken);
                        String probKey = i + ":" + vocabId;
                        if (probsMap.containsKey(probKey)) {
                            bestProb = probsMap.get(probKey);
                        }
                    }
                    // On the last sub-token, the "<e>" form replaces the plain form when its
                    // probability is at least as high, so ties go to "<e>".
                    if (i == res.size() - 1) {
                        String subToken = bestSubToken + "<e>";
                        if (vocab.containsKey(subToken)) {
                            Integer vocabId = vocab.get(subToken);
                            float p = 0;
                            String probKey = i + ":" + vocabId;
                            if (probsMap.containsKey(probKey)) {
                                p = probsMap.get(probKey);
                            }
                            if (bestProb <= p) {
                                bestProb = p;
                                bestSubToken = subToken;
                            }
                        }
                    }
                    tokenProbs.add(new WordWithProb(bestSubToken, bestProb));
                    int sep = finalChoice.lastIndexOf(':');
                    String word = finalChoice.substring(0, sep);
                    // On a mismatch, the candidate's own probability at the step where it leaves
                    // the model's path becomes its score. A full match scores the probability of
                    // its last sub-token.
                    if (!word.equals(bestSubToken)) {
                        matchedProb = bestProb;
                        break;
                    } else {
                        matchedLevel += 1;
                        if (i == res.size() - 1) {
                            matchedProb = bestProb;
                            break;
                        }
                    }
                }
            }

            BpeSortData d = new BpeSortData(matchedLevel, matchedProb, saToken, tokenProbs);
            if (prioritizedItems.contains(saToken)) {
                d.awardedByType = true;
            }
            bpeSort.add(d);
        }

        // Order: prioritized candidates first, then higher matchedLevel, then higher matchedProb.
        Collections.sort(bpeSort, new Comparator<BpeSortData>() {
            @Override
            public int compare(BpeSortData o1, BpeSortData o2) {
                if (o1.awardedByType != o2.awardedByType) {
                    return o1.awardedByType ? -1 : 1;
                }
                int i = o2.matchedLevel.compareTo(o1.matchedLevel);
                if (i != 0) {
                    return i;
                }
                return o2.matchedProb.compareTo(o1.matchedProb);
            }
        });

        // Because && binds tighter than ||, an entry is dropped if its level was already skipped,
        // or if it shares the previous entry's level and its prob times 3 is below that entry's.
        // Within one level, probs 0.6, 0.5, 0.15 and 0.1 give: 1.5 is not below 0.6, so 0.5 is
        // kept. 0.45 is below 0.5, so 0.15 is dropped and level 2 becomes the skip level. 0.1 is
        // then dropped by skipLevel. The start value of -1 matches no level.
        int skipLevel = -1;
        for (int i = 0; i < bpeSort.size(); i++) {
            BpeSortData d = bpeSort.get(i);
            if (i > 0) {
                BpeSortData last = bpeSort.get(i - 1);
                if (d.matchedLevel == skipLevel || d.matchedLevel.equals(last.matchedLevel) && d.matchedProb * 3f < last.matchedProb) {
                    skipLevel = d.matchedLevel;
                    continue;
                }
            }
            sortList.add(new SortData(d.saToken, d.matchedProb, false, d.tokenProbs));
        }

        return sortList;
    }

    /**
     * Returns each non-empty word mapped to its sub-token list. Cached words are served from the
     * cache for this endpoint and model. Misses go to splitWordHttp in one call, and its rows are
     * matched to them by position.
     */
    public static Map<String, List<String>> splitWords(PredictContext predictContext, List<String> words, String endpoint, String realModel) {
        String modelKey = endpoint + realModel;
        if (!splitWordsCacheMap.containsKey(modelKey)) {
            splitWordsCacheMap.put(modelKey, new LRUCache<String, List<String>>(20000));
        }
        LRUCache<String, List<String>> splitWordsCache = splitWordsCacheMap.get(modelKey);
        Map<String, List<String>> r = new HashMap<>();
        List<String> keys = new ArrayList<>();
        for (String word : words) {
            if(word.isEmpty()) {continue;}
            List<String> splitted = splitWordsCache.get(word);
            if (splitted != null) {
                r.put(word, splitted);
            } else {
                keys.add(word);
            }
        }
        List<List<String>> computed = splitWordHttp(predictContext,keys, realModel);
        // A row count that differs from the miss count makes the positional match meaningless. In
        // that case the keys and rows are printed, nothing is cached, and an empty map is
        // returned. When every word is cached, both counts are zero and the check passes.
        if(computed.size() != keys.size()){
            System.out.println("错误日志:\n" +
                    "keys:" + JSON.toJSONString(keys) + "\n" +
                    "computed:" + JSON.toJSONString(computed));
            return Collections.emptyMap();
        }
        for (int i = 0; i < computed.size(); i++) {
            String key = keys.get(i);
            List<String> val = computed.get(i);
            r.put(key, val);
            splitWordsCache.put(key, val);
        }
        return r;
    }

    private static class BpeSortData {
        /**
         * matchedLevel and matchedProb are boxed so the comparator can use compareTo.
         */
        Integer matchedLevel;
        Float matchedProb;
        String saToken;
        List<WordWithProb> tokenProbs;
        boolean awardedByType = false;

        public BpeSortData(int matchedLevel, float matchedProb, String saToken, List<WordWithProb> tokenProbs) {
            this.matchedLevel = matchedLevel;
            this.matchedProb = matchedProb;
            this.saToken = saToken;
            this.tokenProbs = tokenProbs;
        }

    }

    /**
     * Runs bpetk from bpe_file's folder up to 100 times in a row. Each run starts a reader, waits
     * for the process to exit, then pauses one second before starting again.
     */
    public static void startBpetk() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    try {
                        // Sets the shared process before read() is called, because the reader task
                        // and splitWordLocal both take it from that field.
                        process = Runtime.getRuntime().exec(new String[]{FilenameUtils.concat(bpe_file.getAbsolutePath(), "bpetk")});
                        System.out.println("bpetk start");
                        read();
                        process.waitFor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(1000 * 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Runs a command and returns its standard output, one line per newline, also echoing each
     * line. It reads until the stream ends, then destroys the process. After an IOException it
     * returns whatever output was collected.
     */
    public static String exeCmd(String[] commandStr) {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            process = runtime.exec(commandStr);
            inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println(line);
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return sb.toString();
    }

    /**
     * Volatile so that splitWordLocal and the reader task see the process most recently started by
     * startBpetk's thread.
     */
    private static volatile Process process;

    /**
     * Expects output lines shaped like "7:get Name<e>,set Value<e>": the request key, then rows
     * separated by commas, each row holding sub-tokens separated by spaces. That example completes
     * request 7 with [[get, Name<e>], [set, Value<e>]]. The catch sits outside the loop, so an
     * exception on any line ends the reader.
     */
    public static void read() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = process.getInputStream();
                    if (inputStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            String[] split = line.split(":");
                            String rowsText = split[1];
                            String[] rowTexts = rowsText.split(",");
                            List<List<String>> rows = new ArrayList<>();
                            for (String s : rowTexts) {
                                String[] strings = s.split(" ");
                                List<String> res = Arrays.asList(strings);
                                rows.add(res);
                            }
                            Future<List<List<String>>> fu = resMap.get(split[0]);
                            fu.set(rows);
                            System.out.println(line);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the words to the running bpetk under a fresh key and waits for read() to deliver its
     * rows, one row of sub-tokens a word. Without a started bpetk, or when the write fails, the
     * list is empty.
     */
    public static List<List<String>> splitWordLocal(List<String> words) {
        Process p = process;
        if (p == null || words.isEmpty()) {
            return Collections.emptyList();
        }
        String key = String.valueOf(resKey.incrementAndGet());
        Future<List<List<String>>> future = new Future<>();
        try {
            // The future is registered before its line is written, so read() can find it. Holding
            // the lock also keeps lines from concurrent callers from interleaving on the process
            // input.
            synchronized (resMap) {
                resMap.put(key, future);
                OutputStream out = p.getOutputStream();
                out.write((key + ":" + StringUtils.stringJoin(" ", words) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        // Blocks with no timeout until the reader completes this key.
        return future.get();
    }

    /**
     * Posts the words, joined by spaces, with the model name as the form fields "data" and "ext"
     * to the "tokenize" path. The base URL comes from Preference, not from the caller's endpoint.
     * Each array inside the JSON "data" field becomes one row. Connect and read timeouts are 300
     * ms each.
     */
    private static List<List<String>> splitWordHttp(final PredictContext predictContext, List<String> words, final String realModel) {
        String endpoint = Preference.getEndpoint(Preference.getModel());
        final String data = StringUtils.stringJoin(" ", words);

        List<List<String>> r = new ArrayList<>();
        if (data.trim().length() == 0) {
            return r;
        }

        try {
            String response = HttpHelper.post(endpoint + "tokenize", new Consumer<HttpRequest>() {
                @Override
                public void apply(HttpRequest httpRequest) {
                    API.authorizeRequest(predictContext,httpRequest);
                    httpRequest.connectTimeout(300).readTimeout(300)
                            .contentType("x-www-form-urlencoded", "UTF-8")
                            .form("ext", realModel).form("data", data);
                }
            });

            if (response == null) {
                return Collections.emptyList();
            }

            JSONObject jsonObject = JSON.parseObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONArray row = jsonArray.getJSONArray(i);
                List<String> l = new ArrayList<>();
                for (int j = 0; j < row.size(); j++) {
                    l.add(row.getString(j));
                }
                r.add(l);
            }
            return r;
        } catch (HttpRequest.HttpRequestException e) {
            // A timeout happens before any row is added, so the list returned below is empty.
            if (e.getMessage().contains("Read timed out")) {
                System.out.println("time out");
            } else {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        return r;
    }
}

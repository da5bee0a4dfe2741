// Ranks a few completion candidates through the tokenize endpoint, then reuses a cached
// prediction after more text is typed. Start the stand-in first: java stubs/Tokenizer.java 8787
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dorvovo.core.LoginStatus;
import com.dorvovo.core.PredictCache;
import com.dorvovo.core.PredictContext;
import com.dorvovo.lib.Preference;
import com.dorvovo.staticAnalysis.Sort;
import com.dorvovo.staticAnalysis.SortData;
import com.dorvovo.utils.Predict.LongPredictResult;
import com.dorvovo.utils.Predict.PredictResult;
import com.dorvovo.utils.Predict.SortResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks candidates with Sort.results against the configured model endpoint, then does a
 * PredictCache round trip; the ranking needs a tokenize server answering at that endpoint.
 */
public class Example {
    public static void main(String[] args) {
        PredictContext context = new PredictContext(new LoginStatus("sampleuser"));
        Map<String, Integer> vocab = new HashMap<>();
        vocab.put("get", 1);
        vocab.put("Name", 2);
        vocab.put("Name<e>", 3);
        vocab.put("Value<e>", 4);
        vocab.put("size<e>", 5);
        // Each inner list is one prediction step of [vocab id, probability] pairs: step 0 gives
        // get 0.8 and size<e> 0.1, step 1 gives Name<e> 0.6 and Value<e> 0.2.
        JSONArray probsHistory = JSON.parseArray("[[[1, 0.8], [5, 0.1]], [[3, 0.6], [4, 0.2]]]");
        JSONArray rawProbs = JSON.parseArray("[\"get:0.8\", \"Name<e>:0.6\"]");
        List<String> candidates = Arrays.asList("getName", "getValue", "size", "");
        String model = Preference.getModel();
        // No words are prioritized here; for this input SortTest expects getName 0.6, getValue 0.2
        // and size 0.1, with no row for the empty candidate.
        List<SortData> ranked = Sort.results(context, candidates, rawProbs, probsHistory,
                Collections.<String>emptySet(), vocab, Preference.getEndpoint(model), model);
        for (SortData d : ranked) {
            System.out.println(d.word + " " + d.prob);
        }

        String prefix = "x = ";
        LongPredictResult longPredict = new LongPredictResult(new String[]{"foo", "(", "bar"}, "", null, null);
        PredictCache.getInstance().put(prefix, new PredictResult(new LongPredictResult[]{longPredict}, new SortResult[0]));
        PredictResult cached = PredictCache.getInstance().get(prefix);
        // Typing foo(b after the prefix uses up foo, ( and the b of bar, so the printed JSON holds
        // tokens [ar] with current b, as PredictCacheTest checks.
        System.out.println("after typing \"foo(b\": " + PredictCache.update(prefix, prefix + "foo(b", cached));
    }
}

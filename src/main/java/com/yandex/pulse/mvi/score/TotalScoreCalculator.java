/*
 * Collects per-key scores and reports one weighted-average total score to an MVI score listener,
 * once. The constructor keeps only positive weights, takes required keys as those weights minus
 * the optional keys, fills the pending sets, and schedules timeout message 0 on a handler whose
 * callback is TotalScoreHandlerCallback. reportIfReady returns early until no required key is
 * pending and either no optional key is pending or every weighted key has a score. It then
 * averages, reports to the tracker for the current startup type, and notifies the listener. After
 * that the reported flag makes every later call return immediately, and the timeout message is
 * cancelled.
 */
package com.yandex.pulse.mvi.score;

import androidx.annotation.Keep;

import calculation.TotalScoreHandlerCallback;

import messaging.CallbackHandler;

import mvi.MviTracker;
import mvi.MviTracker$ScoreListener;

import startup.StartupTypeProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TotalScoreCalculator {

    public boolean reported;
    public final StartupTypeProvider startupTypeProvider;
    public final double scoreMultiplier;
    public final double scoreOffset;
    public final ScoreCallback callback;
    public final HashMap<String, Double> weights;
    public final HashSet<String> requiredKeys;
    public final HashSet<String> optionalKeys;
    public final HashMap<String, Double> scores;
    public final HashSet<String> pendingRequiredKeys;
    public final HashSet<String> pendingOptionalKeys;

    @Keep
    private final CallbackHandler.Callback mHandlerCallback = new TotalScoreHandlerCallback(this);

    public final CallbackHandler handler = new CallbackHandler(this.mHandlerCallback);

    /**
     * The optional key set is copied as given, even if some of its keys carry no weight. Example:
     * weights {a:2, b:0, c:1} and optional {c} give weights {a:2, c:1} and required {a}.
     */
    public TotalScoreCalculator(StartupTypeProvider startupTypeProvider, ScoreCallback scoreCallback, Map<String, Double> weights, Set<String> optionalKeys, long timeoutMs, double scoreMultiplier, double scoreOffset) {
        this.startupTypeProvider = startupTypeProvider;
        this.scoreMultiplier = scoreMultiplier;
        this.scoreOffset = scoreOffset;
        this.callback = scoreCallback;
        this.weights = new HashMap<>(weights.size());
        this.requiredKeys = new HashSet<>(weights.size());
        this.optionalKeys = new HashSet<>(optionalKeys);
        for (Map.Entry<String, Double> entry : weights.entrySet()) {
            String key = entry.getKey();
            // A null weight value throws here on unboxing.
            double weight = entry.getValue().doubleValue();
            if (weight > 0.0d) {
                this.weights.put(key, Double.valueOf(weight));
                this.requiredKeys.add(key);
            }
        }
        // A positively weighted key that is also optional stops being required, so it cannot hold
        // back the report on its own.
        this.requiredKeys.removeAll(optionalKeys);
        this.scores = new HashMap<>(this.weights.size());
        this.pendingRequiredKeys = new HashSet<>(this.requiredKeys);
        this.pendingOptionalKeys = new HashSet<>(this.optionalKeys);
        // The timeout is armed at construction; reportIfReady removes it once the score is
        // reported.
        this.handler.sendEmptyMessageDelayed(0, timeoutMs);
    }

    public final void reportIfReady() {
        // With weights {a, c}, required {a} and c still pending, a score for a alone gives 1 < 2
        // and waits. The report goes ahead once c is scored or c leaves the pending optional set.
        if (this.reported || this.pendingRequiredKeys.size() > 0 || (!this.pendingOptionalKeys.isEmpty() && this.scores.size() < this.weights.size())) {
            return;
        }
        int startupKind;
        // Weighted average of the collected scores
        double weightedSum = 0.0d;
        double weightSum = 0.0d;
        for (Map.Entry<String, Double> entry : this.scores.entrySet()) {
            // Every key in scores must exist in weights; otherwise the null lookup throws on
            // unboxing.
            double weight = this.weights.get(entry.getKey()).doubleValue();
            if (weight > 0.0d) {
                weightedSum += entry.getValue().doubleValue() * weight;
                weightSum += weight;
            }
        }
        // This branch is taken when no scored key has a positive weight, for example when scores
        // is empty. The total is then -1 with an empty map.
        if (weightSum <= 0.0d) {
            Map<String, Double> emptyScores = Collections.emptyMap();
            ((MviTracker$ScoreListener) this.callback).onTotalScore(-1.0d, emptyScores);
            // An unrecognised startup type maps to -1, which matches no case below, so no
            // startup-specific report is made.
            switch (this.startupTypeProvider.getStartupType()) {
                case "hot":
                    startupKind = 1;
                    break;
                case "cold":
                    startupKind = 2;
                    break;
                case "warm":
                    startupKind = 3;
                    break;
                default:
                    startupKind = -1;
                    break;
            }
            switch (startupKind) {
                case 1:
                    MviTracker hotTracker = ((MviTracker$ScoreListener) this.callback).this$0;
                    hotTracker.reporter.reportTotalScoreStartupSpecific(hotTracker.reportContext, -1.0d, emptyScores, "hot");
                    // After each startup-specific report, the tracker's startup type is set to
                    // "warm".
                    hotTracker.startupState.startupType = "warm";
                    break;
                case 2:
                    MviTracker coldTracker = ((MviTracker$ScoreListener) this.callback).this$0;
                    coldTracker.reporter.reportTotalScoreStartupSpecific(coldTracker.reportContext, -1.0d, emptyScores, "cold");
                    coldTracker.startupState.startupType = "warm";
                    break;
                case 3:
                    MviTracker warmTracker = ((MviTracker$ScoreListener) this.callback).this$0;
                    warmTracker.reporter.reportTotalScoreStartupSpecific(warmTracker.reportContext, -1.0d, emptyScores, "warm");
                    warmTracker.startupState.startupType = "warm";
                    break;
            }
        } else {
            // Collections.unmodifiableMap returns a read-only view, so later changes to scores
            // show through it.
            Map<String, Double> collectedScores = Collections.unmodifiableMap(this.scores);
            // Scores {a:80, c:60} with weights {a:2, c:1} give (160 + 60) / 3 ≈ 73.33.
            double score = weightedSum / weightSum;
            switch (this.startupTypeProvider.getStartupType()) {
                case "hot":
                    startupKind = 1;
                    break;
                case "cold":
                    startupKind = 2;
                    break;
                case "warm":
                    startupKind = 3;
                    break;
                default:
                    startupKind = -1;
                    break;
            }
            switch (startupKind) {
                case 1:
                    MviTracker hotTracker = ((MviTracker$ScoreListener) this.callback).this$0;
                    hotTracker.reporter.reportTotalScoreStartupSpecific(hotTracker.reportContext, score, collectedScores, "hot");
                    hotTracker.startupState.startupType = "warm";
                    ((MviTracker$ScoreListener) this.callback).onTotalScore(score, collectedScores);
                    break;
                case 2:
                    MviTracker coldTracker = ((MviTracker$ScoreListener) this.callback).this$0;
                    coldTracker.reporter.reportTotalScoreStartupSpecific(coldTracker.reportContext, score, collectedScores, "cold");
                    coldTracker.startupState.startupType = "warm";
                    ((MviTracker$ScoreListener) this.callback).onTotalScore(score, collectedScores);
                    break;
                case 3:
                    MviTracker warmTracker = ((MviTracker$ScoreListener) this.callback).this$0;
                    warmTracker.reporter.reportTotalScoreStartupSpecific(warmTracker.reportContext, score, collectedScores, "warm");
                    warmTracker.startupState.startupType = "warm";
                    // For a warm startup with a non-positive multiplier, the listener receives no
                    // total score.
                    if (this.scoreMultiplier <= 0.0d) {
                        break;
                    } else {
                        ((MviTracker$ScoreListener) this.callback).onTotalScore(Math.min(Math.max(0.0d, (score * this.scoreMultiplier) + this.scoreOffset), 100.0d), collectedScores);
                        break;
                    }
                // Reached only for an unrecognised startup type; the unscaled average goes to the
                // listener with no tracker report.
                default:
                    ((MviTracker$ScoreListener) this.callback).onTotalScore(score, collectedScores);
                    break;
            }
        }
        this.reported = true;
        this.handler.removeMessages(0);
    }

    /**
     * reportIfReady casts this callback to MviTracker$ScoreListener, so any other implementation
     * throws ClassCastException there.
     */
    public interface ScoreCallback {
    }
}

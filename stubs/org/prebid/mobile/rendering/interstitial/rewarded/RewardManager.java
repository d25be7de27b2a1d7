/*
 * Stand-in for the AscendX SDK, an ad service and renderer that no machine here reaches. Only the
 * members the MAX managers call, under the names they call, plus the stand-in exchange and renderer.
 */
package org.prebid.mobile.rendering.interstitial.rewarded;

/** A config's reward: what the loaded bid gives, and what runs when the user earns it. */
public class RewardManager {
    private final LoadedReward loadedReward = new LoadedReward();
    private Runnable onUserEarnedReward;

    public LoadedReward a() {
        return loadedReward;
    }

    /** Sets what runs when the user earns the reward. */
    public void d(Runnable hook) {
        onUserEarnedReward = hook;
    }

    public void notifyUserEarnedReward() {
        if (onUserEarnedReward != null) onUserEarnedReward.run();
    }

    public static class LoadedReward {
        private Reward reward;

        /** The loaded bid's reward, null without one. */
        public Reward d() {
            return reward;
        }

        public void set(Reward reward) {
            this.reward = reward;
        }
    }
}

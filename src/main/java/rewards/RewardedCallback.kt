package rewards

/** Told when the plus SDK rewards the user. */
interface RewardedCallback {
    fun onRewarded()
}

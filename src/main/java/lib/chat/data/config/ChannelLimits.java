package lib.chat.data.config;

/** How many messages each chat channel keeps. */
public final class ChannelLimits {
    public static int[] maxMessages = {50, 50, 50, 50, 50, 50, 50, 50};
}

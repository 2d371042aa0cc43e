package event;

/**
 * The EventBus event that a notice vote changed; BaseActivity subscribes to it. It carries nothing.
 */
public class NoticeVoteEvent {
}

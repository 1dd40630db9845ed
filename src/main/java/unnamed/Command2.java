package unnamed;

/**
 * A queued order for one map actor (keyed by text, the actor id as a string): kind 0 is a step in
 * direction amount, kind 1 an action with code against the actor keyed by target.
 */
final class Command2 {
    String text;
    String target;
    byte kind;
    byte amount;
    byte code;

    Command2(String text, byte amount) {
        this.text = text;
        this.kind = 0;
        this.amount = amount;
    }

    Command2(String text, String target, byte code) {
        this.text = text;
        this.target = target;
        this.kind = 1;
        this.code = code;
    }
}

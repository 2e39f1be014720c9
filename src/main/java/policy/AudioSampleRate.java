package policy;

/** An audio sample-rate level; higher levels allow higher rates. */
public class AudioSampleRate implements Comparable<AudioSampleRate> {
    public final int level;

    public AudioSampleRate(int level) {
        this.level = level;
    }

    @Override
    public int compareTo(AudioSampleRate other) {
        return Integer.compare(level, other.level);
    }
}

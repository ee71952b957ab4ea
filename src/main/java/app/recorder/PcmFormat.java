/*
 * Maps each PCM sample width to its AudioFormat encoding code, so Mp3Recorder can turn byte buffer
 * sizes into frame counts.
 */
package app.recorder;

import android.media.AudioFormat;

public enum PcmFormat {
    PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),// 8位量化
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);// 16位量化

    /**
     * Divisor that converts a byte count into a sample count.
     */
    public int bytesPerSample;// 每个采样点的byte大小
    public int encoding;// AudioFormat中的量化方式代号

    private PcmFormat(int bytesPerSample, int encoding) {
        this.bytesPerSample = bytesPerSample;
        this.encoding = encoding;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }
}

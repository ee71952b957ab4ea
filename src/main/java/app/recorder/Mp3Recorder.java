/*
 * Captures mono 44.1 kHz microphone audio and streams it to an Mp3Encoder that writes outputFile.
 * start() pads the buffer size to whole 160-frame blocks, builds the AudioRecord, initializes
 * LameUtil, then starts the encoder and registers it as the record position listener on the
 * encoder's handler. A reader thread loops while recording is true, queueing each read as a
 * ChangeBuffer in encoder.buffers. Once the flag drops, that thread stops and releases the
 * AudioRecord and finishes the encoder.
 */
package app.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class Mp3Recorder {

    public static final PcmFormat format = PcmFormat.PCM_16BIT;// 音频格式

    public AudioRecord audioRecord = null;// AudioRecord

    public File outputFile;// 导出文件
    public int bufferSize;// 缓冲区大小
    /**
     * Read by the reader thread on every loop pass; clearing it ends the loop and triggers
     * cleanup.
     */
    public boolean recording = false;// 录制标识
    public Mp3Encoder encoder;// 编码
    public short[] audioBuffer;// 缓冲区

    public Mp3Recorder(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * 开始录音
     */
    public void start() throws FileNotFoundException {
        // A call made while recording returns at once, so it creates no second reader thread or
        // encoder.
        if (recording) {
            return;
        }

        // 根据采样率,通道格式,量化格式，计算出缓冲区大小
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, format.encoding);
        // 获取每个采样点大小
        int bytesPerSample = format.getBytesPerSample();
        // 帧数
        int frameCount = bufferSize / bytesPerSample;
        // Rounds up to a multiple of 160 frames: 3584 bytes at 2 bytes per sample is 1792 frames,
        // 1792 % 160 = 32, adding 128 gives 1920 frames, so bufferSize becomes 3840.
        if (frameCount % 160 != 0) {
            // (Mp3Encoder) 轮空帧数
            frameCount += (160 - frameCount % 160);
            bufferSize = frameCount * bytesPerSample;
        }
        // 创建AudioRecord
        if (audioRecord == null)
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, format.encoding, bufferSize);
        // 创建缓冲区
        audioBuffer = new short[bufferSize];
        // 初始化编码器
        LameUtil.init(44100, 1, 44100, 32, 8);
        // 创建Mp3编码器
        encoder = new Mp3Encoder(outputFile, bufferSize);
        // 启动mp3编码线程
        encoder.start();
        // 开始录音
        audioRecord.setRecordPositionUpdateListener(encoder, encoder.getHandler());
        // Uses the same 160-frame block as the padding above, so notifications line up with the
        // buffer.
        audioRecord.setPositionNotificationPeriod(160);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            // The microphone did not start: close the encoder's file and drop this AudioRecord.
            encoder.finish();
            audioRecord.release();
            audioRecord = null;
            throw e;
        }
        // Set only once setup has succeeded, and before the thread starts so its read loop runs
        // right away.
        recording = true;
        new Thread() {
            @Override
            public void run() {
                //设置线程优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                while (recording) {
                    // 读取录音数据
                    int readSize = audioRecord.read(audioBuffer, 0, bufferSize);
                    if (readSize > 0) {
                        // Negative error codes and empty reads are skipped, and the same
                        // audioBuffer is handed on every pass.
                        encoder.buffers.add(encoder.new ChangeBuffer(audioBuffer, readSize));
                    }
                }
                // 录音结束
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                encoder.finish();
            }
        }.start();
    }
}

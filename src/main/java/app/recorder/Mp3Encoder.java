/*
 * Encodes queued 16-bit PCM chunks to MP3 with LameUtil and appends the bytes to one output file,
 * working on its own looper thread. Producers add ChangeBuffer copies to buffers, and each
 * periodic AudioRecord notification drains the queue. finish posts a last drain to this thread,
 * followed by a flush, the encoder close and the file close, and then the thread quits. start must
 * run before getHandler, because the looper exists only once the thread is running.
 */
package app.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Mp3Encoder extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    public List<ChangeBuffer> buffers = Collections.synchronizedList(new ArrayList<ChangeBuffer>());// 待编码的数据
    public FileOutputStream os;
    public byte[] mp3Buffer;
    public Handler handler;

    public Mp3Encoder(File file, int bufferSize) throws FileNotFoundException {
        super("Mp3Encoder");
        os = new FileOutputStream(file);
        // Room for the encoded output: with bufferSize 1024 this is 7200 + 1024 × 2 × 1.25 = 9760
        // bytes.
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    public Handler getHandler() {
        if (handler == null) handler = new Handler(getLooper());
        return handler;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encode();
    }

    // 编码队列中的数据并写入文件
    public void encode() {
        while (!buffers.isEmpty()) {
            ChangeBuffer buffer = buffers.remove(0);
            // The same samples are passed as both channel inputs, and chunks leave from the front
            // in arrival order.
            write(LameUtil.encode(buffer.data, buffer.data, buffer.readSize, mp3Buffer));
        }
    }

    public void write(int size) {
        try {
            // A size of zero or less writes nothing; a failed write is logged and encoding goes
            // on.
            if (size > 0) os.write(mp3Buffer, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 录音结束：在编码线程上编码剩余数据、flush、关闭文件并结束线程
    public void finish() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                encode();
                // Flush writes the frames the encoder still holds, so it has to run before
                // LameUtil.close.
                write(LameUtil.flush(mp3Buffer));
                LameUtil.close();
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                quit();
            }
        });
    }

    public class ChangeBuffer {
        public short[] data;
        public int readSize;

        public ChangeBuffer(short[] data, int readSize) {
            // Keeps its own copy of the first readSize samples so the caller can reuse its array;
            // a negative readSize throws.
            this.data = Arrays.copyOf(data, readSize);
            this.readSize = readSize;
        }
    }
}

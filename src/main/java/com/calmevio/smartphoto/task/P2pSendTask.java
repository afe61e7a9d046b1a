/*
 * Streams one local file to a peer device over a raw TCP socket while a progress dialog is shown.
 * doInBackground adds the file's MD5 and size to a PushMessageEntity and sends it as a
 * length-prefixed JSON header. It then copies the file bytes over the same connection and
 * publishes percentages to onProgressUpdate on the UI thread. onPostExecute closes the dialog and
 * reports through the CallBack; on success it replaces the sending screen with SuccessActivity.
 */
package com.calmevio.smartphoto.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cjt2325.cameralibrary.MessageCameraEvent;
import com.calmevio.smartphoto.R;
import com.calmevio.smartphoto.entity.PushMessageEntity;
import com.calmevio.smartphoto.http.common.CallBack;
import com.calmevio.smartphoto.ui.SendPhotosActivity;
import com.calmevio.smartphoto.ui.SendVideoActivity;
import com.calmevio.smartphoto.ui.SuccessActivity;
import com.calmevio.smartphoto.util.Md5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

public class P2pSendTask extends AsyncTask<Object, Integer, Boolean> {

    private static final String TAG = "P2pSendTask";
    private final ProgressDialog progressDialog;
    private final Context context;
    private CallBack mCallBack;
    /**
     * Used both as the requested socket send buffer size and as the size of the file read buffer,
     * 4 MiB each.
     */
    private int bufferSize = 4 * 1024 * 1024;

    /**
     * The dialog's max of 100 matches the percentages computed while sending. It cannot be
     * cancelled by back or outside taps, so it stays up until onPostExecute cancels it.
     */
    public P2pSendTask(Context context, CallBack callBack) {
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setTitle("正在发送文件");
        this.progressDialog.setMax(100);
        this.mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Socket socket = null;
        DataOutputStream dataOutputStream = null;
        BufferedOutputStream out = null;
        InputStream in = null;
        BufferedInputStream bufferedIn = null;
        OutputStream outputStream = null;
        // Resources are released below only when the transfer did not complete
        boolean sent = false;

        try {
            // Expected params are the target host, the source file path and the PushMessageEntity,
            // in that order. A missing or wrong-typed entry throws, and the catch reports a failed
            // send.
            String targetHost = params[0].toString();
            String sourcePath = params[1].toString();
            PushMessageEntity pushMessageEntity = (PushMessageEntity) params[2];
            File sourceFile = new File(sourcePath);

            Log.e(TAG, "文件传过来的名字为：" + pushMessageEntity.file_name);
            // MD5 and size are stored on the entity before it is serialized, so the receiver gets
            // them in the header ahead of the file bytes.
            String md5 = Md5Util.getMd5(sourceFile);
            long length = sourceFile.length();
            pushMessageEntity.md5 = md5;
            pushMessageEntity.filesize = length;

            Log.e(TAG, "文件的MD5码值是：" + pushMessageEntity.md5);

            socket = new Socket();
            socket.setSoTimeout(10 * 1000);
            socket.bind(null);
            socket.setSendBufferSize(bufferSize);
            // Binds to any free local port, then connects to port 1995 of the target and gives up
            // after 10 seconds. A timeout or refusal lands in the catch and returns false.
            socket.connect(new InetSocketAddress(targetHost, 1995), 10 * 1000);

            outputStream = socket.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            // writeUTF writes straight to the socket stream with a two-byte length prefix, so the
            // header precedes the file data. JSON longer than 65535 encoded bytes makes it throw,
            // and the send fails.
            dataOutputStream.writeUTF(GsonUtils.toJson(pushMessageEntity));
            out = new BufferedOutputStream(outputStream);

            in = new FileInputStream(sourceFile);
            bufferedIn = new BufferedInputStream(in);
            byte[] buffer = new byte[bufferSize];
            int len;
            long sentLen = 0;


            // A read may return fewer than bufferSize bytes; only len bytes are written and
            // counted. An empty file ends the loop at once, so the percentage below never divides
            // by zero.
            while ((len = bufferedIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sentLen += len;
                // Multiplying before dividing keeps the percentage exact in long arithmetic: 3 MiB
                // sent of a 12 MiB file gives 3145728*100/12582912 = 25.
                int progress = (int) ((sentLen * 100L) / length);
                publishProgress(progress);
                Log.e(TAG, "文件发送进度：" + progress);
            }
            out.flush();
            socket.close();
            in.close();
            outputStream.close();
            dataOutputStream.close();
            bufferedIn.close();
            out.close();
            Log.e(TAG, "文件发送成功");
            // Marks that the streams were already closed above, so the finally block skips its
            // cleanup.
            sent = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "文件发送异常 Exception: " + e.getMessage());
            return false;
        } finally {
            // On failure, each resource that was opened is closed in its own try, so an exception
            // from one close does not stop the others.
            if (!sent) {
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (bufferedIn != null) {
                    try {
                        bufferedIn.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }


    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the 0–100 value published during the copy.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressDialog.cancel();
        Log.e(TAG, "onPostExecute: " + success);
        if(success){
            mCallBack.onSuccess();
            ToastUtils.showShort(R.string.sent_successfully);
            EventBus.getDefault().post(new MessageCameraEvent(MessageCameraEvent.CaptureType.UPLOAD_HISTORY, null));
            Intent intent = new Intent(context, SuccessActivity.class);
            // The host screen is closed before SuccessActivity starts, and the type extra tells it
            // whether photos or a video were sent. Any context that is not a SendPhotosActivity is
            // cast to SendVideoActivity.
            if (context instanceof SendPhotosActivity) {
                ((SendPhotosActivity) context).finish();
                intent.putExtra("type", "photo");
                context.startActivity(intent);
            } else {
                ((SendVideoActivity) context).finish();
                intent.putExtra("type", "video");
                context.startActivity(intent);
            }
        }else{
            ToastUtils.showShort(R.string.failed_to_send);
            mCallBack.onFailure(context.getString(R.string.failed_to_send),null);
        }
    }
}

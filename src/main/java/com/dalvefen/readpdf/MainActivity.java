/*
 * Downloads a PDF from the address passed in the "url" extra into the "pdf" folder of external
 * storage. onCreate works out the file name and folder and creates the folder, then Download
 * parses the address and fetches the body on a new thread. The whole response is buffered through
 * WebTools.getData and written in one go, and the handler, built on the main thread, receives a
 * post once writing ends.
 */
package com.dalvefen.readpdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.dalvefen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("WrongCall")
public class MainActivity extends Activity
{

    private String pdfUrl = null;
    private Button btnpag_up;
    private Button btnpag_down;
    private ProgressBar progressbar;
    private String fileName;
    private File pdfDir;
    /**
     * Set by Download before the worker thread starts and read by that thread.
     */
    private URL url;
    /**
     * Created while the activity is built on the main thread, so posted runnables run there.
     */
    Handler handler = new Handler();
    private String path;
    private String initPath;
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //１、取得传过来的下载地址
        pdfUrl = getIntent().getStringExtra("url");

        //2、存放下载文件的路径
        String[] fileArr = pdfUrl.split("/");
        fileName = fileArr[fileArr.length - 1];
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/pdf";
        initPath = path + "/" + fileName;
        pdfDir = new File(path);
        if (!pdfDir.exists())
        {
            // mkdir creates only the last folder level, so the storage root must already exist.
            pdfDir.mkdir();
        }
        File pdfFile = new File(pdfDir.getAbsolutePath(), fileName);
        Download(pdfUrl, pdfFile);
    }

    /**
     * If the address is malformed, the error is only printed and nothing is downloaded.
     */
    public void Download(String address, final File pdfFile)
    {
        try
        {
            url = new URL(address);

        }
        catch (MalformedURLException e1)
        {
            e1.printStackTrace();
            return;
        }
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    HttpURLConnection http = (HttpURLConnection) url
                            .openConnection();// 获取连接         
                    // The 5000 ms limit covers only opening the connection, not reading the body.
                    http.setConnectTimeout(5000);
                    // The output file is created only for a 200 response, so other answers leave
                    // no file behind.
                    if (http.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        FileOutputStream fileoutputstream = new FileOutputStream(
                                pdfFile);// 指定文件保存路径

                        InputStream inputstream = http.getInputStream();// 获取数据输入流  
                        // The whole file is held in memory before it is written.
                        byte[] data = WebTools.getData(inputstream);
                        fileoutputstream.write(data);// 写数据
                        fileoutputstream.close();
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                File file = new File(initPath);
                            }
                        });

                    }
                }
                catch (Exception e)
                {
                    // Network and file errors are only printed, so the activity gets no sign of
                    // the failure.
                    e.printStackTrace();

                }
            }
        }).start();// 启动线程

    }

	/**
     * 判断外部存储中是否不存在该文件
     */
    public static boolean judgeDownPath(String path)
    {
        File file = new File(path);
        return !file.exists();
    }
}

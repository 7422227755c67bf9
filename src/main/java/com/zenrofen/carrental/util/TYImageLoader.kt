/*
 * Loads remote images into ImageViews in one of two ways: through Glide with animation turned off,
 * or by downloading the raw bytes on a new thread and decoding them into a Bitmap. The byte path
 * calls getImageFromURL, which opens a GET connection and passes the stream to readInputStream to
 * collect the body. The decoded Bitmap is then posted back to the UI thread. Failures are printed
 * rather than thrown and end as null or empty data, so the view is left unchanged.
 */
package com.zenrofen.carrental.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 辅助工具封装类
 */
object TYImageLoader
{

    fun displayImageByNet(url: String?, iv: ImageView?)
    {
        // With a null view the method returns early and no Glide request is made.
        if (iv == null)
        {
            return
        }
        val options = RequestOptions().dontAnimate()
        Glide.with(CoreHandler.app).load(url).apply(options).into(iv)
    }

    fun displayImageByByte(url: String, iv: ImageView)
    {
        // Each call starts a new thread, so the blocking download stays off the caller's thread.
        Thread(Runnable {
            var bytes = getImageFromURL(url)
            var bitmap: Bitmap? = null
            if (bytes != null && bytes.isNotEmpty())
            {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                if (bitmap != null)
                {
                    // setImageBitmap has to run on the UI thread, so the bitmap is posted there.
                    ThreadUtils.runOnUiThread(Runnable { iv.setImageBitmap(bitmap) })
                }
            }
        }).start()
    }

    fun getImageFromURL(urlPath: String): ByteArray?
    {
        var connection: HttpURLConnection? = null
        var bytes: ByteArray? = null
        var inputStream: InputStream? = null
        try
        {
            connection = URL(urlPath).openConnection() as HttpURLConnection
            connection.setDoInput(true);
            connection.requestMethod = "GET"
            connection.connectTimeout = 6 * 1000
            inputStream = connection.inputStream
            // Any status other than 200 leaves bytes null, and the caller treats that as no image.
            if (connection.responseCode == HttpURLConnection.HTTP_OK)
            {
                bytes = readInputStream(inputStream)
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        finally
        {
            //close the inputstream
            try
            {
                inputStream?.close()
            }
            catch (e1: IOException)
            {
                e1.printStackTrace()
            }
            // The connection is released in every case, after the stream is closed.
            connection?.disconnect()
        }

        return bytes
    }

    private fun readInputStream(inputStream: InputStream): ByteArray
    {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = -1
        try
        {
            len = inputStream.read(buffer)
            // read returns -1 at the end of the stream, and each chunk of up to 1024 bytes is
            // appended, so a 2500-byte body is copied in reads of 1024, 1024 and 452.
            while (len != -1)
            {
                outputStream.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            outputStream.flush()
        }
        catch (e: IOException)
        {
            // After a read error, the bytes already copied are kept, so a partial image can be
            // returned.
            e.printStackTrace()
        }

        val data = outputStream.toByteArray()// 读取到的二进制数据

        try
        {
            inputStream.close()
            outputStream.close()
        }
        catch (e: IOException)
        {
            e.printStackTrace()
        }
        return data

    }
}

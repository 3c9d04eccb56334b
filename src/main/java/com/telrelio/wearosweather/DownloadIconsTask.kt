/*
 * Downloads one PNG icon per icon code on a background thread, then hands the bitmaps to
 * SendIconsToWearable on the main thread. The caller passes a single list to execute. An empty
 * list yields null, which shows an "Error" toast instead of sending anything.
 */
package com.telrelio.wearosweather

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.Toast
import com.telrelio.wearosweather.shared.Global
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL

class DownloadIconsTask(val context : Context) : AsyncTask<ArrayList<String>, String, ArrayList<Bitmap>>() {

    override fun onPreExecute() {

    }

    override fun doInBackground(vararg iconIdsList: ArrayList<String>): ArrayList<Bitmap>? {
        // Only the first vararg list is read.
        val icons = iconIdsList[0]
        if (icons.size == 0) return null

        val bitmapList = ArrayList<Bitmap>()

        for (i in 0 until icons.size) {
            val url =  URL("${Global.Utils.weatherIconAddress}/img/wn/${icons[i]}@2x.png")
            try {
                val connection = url.openConnection()
                connection.connect()

                val input = connection.inputStream
                val initialBitmap = BitmapFactory.decodeStream(BufferedInputStream(input))
                bitmapList.add(initialBitmap)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return bitmapList

    }

    /**
     * Runs on the main thread, which is why the toast can be shown here.
     */
    override fun onPostExecute(result: ArrayList<Bitmap>?) {
        if (result != null) SendIconsToWearable(context).execute(result)
        else Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
    }

}

/*
 * Sends blocking HTTP requests over HttpURLConnection, posting a raw body or multipart form data
 * and fetching text or an image. Each call opens its own connection with connect and read timeouts
 * and reads a body only on HTTP 200. Failures are logged, not thrown: a malformed URL or an I/O
 * error gives null, and a non-200 status is logged and shows in the return value. The network I/O
 * is synchronous, and Android forbids that on the main thread, so callers must run these methods
 * on a worker thread.
 */
package pt.cytafen.core.ggutils.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pt.cytafen.core.ggutils.GGLogger;

/**
 * Classe de static methods que possibilitam a seleção do tipo de Request do Servidor
 * */
public class GGHTTPClient {

    /**
     * Multipart framing requires CRLF line ends, whatever the platform separator is.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Both values are in milliseconds, so 30 s each.
     */
    private static final int CONN_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;


    /**
     * POST
     * @param url_str - String, Url
     * @param data - String, Data for the post in `JSON` format.
     * @param headers - Option, have authentication data if needed
     * @return Pair<Integer,String> - Result of the POST, first is the response code and the second the data response.
     */
    public static Pair<Integer,String> post(String url_str, String data, ArrayList<Pair<String,String>> headers) {

        GGLogger.log_d("GGHTTPClient.DEBUG", " NEW POST TO: " + url_str);
        GGLogger.log_d("GGHTTPClient.DEBUG", "   WITH DATA: " + data);

        HttpURLConnection connection = null;

        try {

            URL url = new URL(url_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONN_TIMEOUT);
            connection.setRequestMethod("POST");
            // setDoOutput is what lets getOutputStream below send a request body.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // A 3xx reply is not followed; it comes back as its status code with empty data.
            connection.setInstanceFollowRedirects(false);

            if (headers!=null) {
                GGLogger.log_d("GGHTTPClient.DEBUG", "WITH HEADERS: ");
                for (Pair<String, String> header : headers) {
                    // header values may carry credentials, so only the name is logged
                    GGLogger.log_d("GGHTTPClient.DEBUG", "  - " + header.first);
                    connection.setRequestProperty(header.first, header.second);
                }
            }

            byte[] outputBytes = data.getBytes();

            connection.connect();
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(outputBytes);
            wr.flush();
            wr.close();

            // getResponseCode completes the request and blocks until the status line arrives or
            // the read timeout expires.
            int responseCode = connection.getResponseCode();

            // Stays empty for any non-200 status, so callers get (code, "") rather than a null
            // body.
            String response_data = "";

            if (responseCode == HttpURLConnection.HTTP_OK) {

                response_data = read_response(connection.getInputStream());

            } else {
                GGLogger.log_e("GGHTTPClient.ERROR", "HTTP ERROR " + responseCode + ": " + connection.getResponseMessage());
            }

            connection.disconnect(); // release resources
            // Example: a 404 gives (404, ""), a 200 gives (200, body); null comes only from a
            // caught exception.
            return new Pair<>(responseCode, response_data);

        } catch (MalformedURLException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "MalformedURLException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } catch (IOException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "IOException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } finally {
            if (connection != null) connection.disconnect();
        }

        return null;
    }

    /**
     * Sends the text in a part named jdata, then each element of files as a part named df_1, df_2
     * and so on in list order. Elements must be File or Bitmap; any other type makes the method
     * log and return null. files must not be null, since its size is logged first; an empty list
     * sends only the jdata part.
     */
    public static Pair<Integer, String> post_data_and_files(String url_str, String data, ArrayList<?> files, ArrayList<Pair<String,String>> extra_headers) {

        GGLogger.log_d("GGHTTPClient.DEBUG", " NEW POST TO: " + url_str);
        GGLogger.log_d("GGHTTPClient.DEBUG", "   WITH DATA: " + data);
        GGLogger.log_d("GGHTTPClient.DEBUG", "   AND FILES: " + files.size());

        HttpURLConnection connection = null;

        // The current time in milliseconds makes the boundary differ between calls; it must not
        // appear inside any part's content.
        String boundary = "--------------------" + System.currentTimeMillis();

        try {

            // Initialize and setup the connection
            URL url = new URL(url_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONN_TIMEOUT);

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(false);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "keep-alive");

            // Every delimiter written below repeats this boundary string, so they must match it
            // exactly.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary + "; charset=utf-8");

            if (extra_headers!=null) {
                GGLogger.log_d("GGHTTPClient.DEBUG", "WITH EXTRA HEADERS: ");
                for (Pair<String, String> header : extra_headers) {
                    // header values may carry credentials, so only the name is logged
                    GGLogger.log_d("GGHTTPClient.DEBUG", "  - " + header.first);
                    connection.setRequestProperty(header.first, header.second);
                }
            }


            // Getting the output stream connects implicitly, so every header must be set before
            // this line.
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());

            // ADD DATA
            writer.writeBytes("--" + boundary + LINE_FEED);
            // Each part is a delimiter line, its headers, a blank line, the content, then a CRLF.
            writer.writeBytes("Content-Disposition: form-data; name=\"jdata\"" + LINE_FEED);
            writer.writeBytes(LINE_FEED);
            // writeBytes keeps only the low byte of each char, so the text goes through getBytes
            // as UTF-8 to keep non-ASCII characters.
            writer.write(data.getBytes(StandardCharsets.UTF_8));
            writer.writeBytes(LINE_FEED);

            // Numbering starts at 1 and goes up once per element, so the third element is df_3
            // whatever its type.
            int file_no =  1;
            String field_name;
            String extension;

            // ADD FILES
            for (Object file: files) {
                writer.writeBytes("--" + boundary + LINE_FEED);

                if (file instanceof File) {

                    File file_to_send = (File) file;
                    // For /x/photo.jpg this yields jpg, so the part is labelled image/jpg; a File
                    // part is labelled image/ plus its extension whatever the file holds.
                    extension = MimeTypeMap.getFileExtensionFromUrl(file_to_send.getAbsolutePath());
                    field_name = "df_"+file_no;
                    writer.writeBytes("Content-Disposition: form-data; name=\""+ field_name +"\"; filename=\"" + file_to_send.getName() + "\"" + LINE_FEED);
                    writer.writeBytes("Content-Type: image/"+extension+LINE_FEED);
                    writer.writeBytes(LINE_FEED);

                    // Closed on every path, also when a write to the connection fails.
                    try (FileInputStream inputStream = new FileInputStream(file_to_send)) {
                        int bytesRead, bytesAvailable, bufferSize;
                        bytesAvailable = inputStream.available();

                        // Chunks are capped at 1 MiB. Example: a 3 MiB file gets a 1 MiB buffer
                        // and three full reads; then available() is 0, the zero-length read
                        // returns 0 and the loop stops.
                        bufferSize = Math.min(bytesAvailable, 1*1024*1024);
                        byte[] buffer = new byte[bufferSize];

                        bytesRead = inputStream.read(buffer);

                        while (bytesRead > 0) {
                            // Only the bytes this read returned are written; a read may fill less
                            // than the chunk it asked for.
                            writer.write(buffer, 0, bytesRead);
                            bytesAvailable = inputStream.available();
                            bufferSize = Math.min(bytesAvailable, 1*1024*1024);
                            bytesRead = inputStream.read(buffer, 0, bufferSize);
                        }
                    }

                } else if (file instanceof Bitmap) {

                    Bitmap bmp_file = (Bitmap) file;

                    field_name = "df_"+file_no;
                    // A Bitmap has no name, so the filename comes from the part number, e.g.
                    // f_2.png for the second element.
                    writer.writeBytes("Content-Disposition: form-data; name=\""+ field_name +"\"; filename=\"f_" + file_no + ".png\"" + LINE_FEED);
                    writer.writeBytes("Content-Type: image/png" + LINE_FEED);
                    writer.writeBytes(LINE_FEED);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The quality 100 is ignored for lossless PNG; the whole image is encoded in
                    // memory before it is written.
                    bmp_file.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    writer.write(baos.toByteArray());

                } else {
                    GGLogger.log_e("GGHTTPClient.ERROR", "!! post_data_and_files !! - Invalid file type to send");
                    if (connection != null) connection.disconnect();
                    // No response is read; the caller gets null just as on an I/O error.
                    return null;
                }

                writer.writeBytes(LINE_FEED);

                file_no += 1;
            }

            // The closing delimiter has a trailing -- and ends the body.
            writer.writeBytes("--" + boundary + "--" + LINE_FEED);

            writer.flush();

            int responseCode = connection.getResponseCode();

            // Null here, unlike the empty string in post, so a non-200 status gives (code, null).
            String response_data = null;
            if (responseCode == HttpURLConnection.HTTP_OK) {

                response_data = read_response(connection.getInputStream());

            } else {
                GGLogger.log_e("GGHTTPClient.ERROR", "HTTP ERROR " + responseCode + ": " + connection.getResponseMessage());
            }

            connection.disconnect(); // release resources
            return new Pair<>(responseCode, response_data);

        } catch (MalformedURLException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "MalformedURLException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } catch (IOException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "IOException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } finally {
            if (connection != null) connection.disconnect();
        }

        // Reached after a caught exception; callers cannot tell this null from the one for an
        // unsupported element.
        return null;
    }
    /**
     * GET String
     * @param url_str - String, Url
     * @return
     */
    public static String get(String url_str) {

        GGLogger.log_d("GGHTTPClient.DEBUG", "NEW GET TO: " + url_str);

        HttpURLConnection connection = null;

        try {

            URL url = new URL(url_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONN_TIMEOUT);

            // With no body to send, getResponseCode itself opens the connection and sends a GET,
            // the default method.
            int responseCode = connection.getResponseCode();
            String response_data = null;

            // The status code is not returned, so null stands for a non-200 status, a failed read
            // or an exception alike.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                response_data = read_response(connection.getInputStream());

            } else {
                GGLogger.log_e("GGHTTPClient.ERROR", "HTTP ERROR " + responseCode + ": " + connection.getResponseMessage());
            }

            connection.disconnect(); // release resources
            return response_data;

        } catch (MalformedURLException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "MalformedURLException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } catch (IOException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "IOException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } finally {
            if (connection!=null) connection.disconnect();
        }

        return null;
    }

    /**
     * Same flow as get, but a 200 body is decoded to a Bitmap; null covers a non-200 status, any
     * exception and bytes BitmapFactory cannot decode.
     */
    public static Bitmap getimage(String url_str) {

        GGLogger.log_d("GGHTTPClient.DEBUG", "Download image from: " + url_str);

        HttpURLConnection connection = null;

        try {

            URL url = new URL(url_str);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONN_TIMEOUT);

            int responseCode = connection.getResponseCode();
            Bitmap bmp_final = null;

            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The stream goes straight to the decoder, so the image is held in memory at full
                // size.
                bmp_final = BitmapFactory.decodeStream(connection.getInputStream());

            } else {
                GGLogger.log_e("GGHTTPClient.ERROR", "HTTP ERROR " + responseCode + ": " + connection.getResponseMessage());
            }

            connection.disconnect(); // release resources
            return bmp_final;

        } catch (MalformedURLException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "MalformedURLException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } catch (IOException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "IOException: " + ex.getMessage());
            if (connection != null) connection.disconnect();

        } finally {
            if (connection != null) connection.disconnect();
        }

        return null;
    }


    /**
     * Copies the stream in reads of up to 1 KiB until read returns -1, then turns the collected
     * bytes into a String in the platform default charset. An IOException mid-read is logged and
     * gives null, dropping any bytes already read.
     */
    private static String read_response(InputStream response) {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Example: a 2500-byte body may take reads of 1024, 1024 and 452 bytes, then -1.
            while ((length = response.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }

            return result.toString();

        } catch (IOException ex) {
            GGLogger.log_e("GGHTTPClient.ERROR", "IOException: " + ex.getMessage());
        }

        return null;
    }

}

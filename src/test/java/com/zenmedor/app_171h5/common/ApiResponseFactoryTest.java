/*
 * Feeds ApiResponseFactory a gzip-compressed HTTP 200 response and checks that the parsed result
 * is a one-game list whose name and URL match the JSON fields g_name and g_url.
 */
package com.zenmedor.app_171h5.common;

import static org.junit.Assert.assertEquals;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.common.vo.GameInfoSerializable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class ApiResponseFactoryTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void gzipBodiesAreUnzippedBeforeParsing() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(("{\"code\":0,\"msg\":[{\"gameId\":\"7\",\"g_name\":\"三国\",\"g_type\":\"t\",\"g_logo\":\"l\","
                + "\"g_active\":\"a\",\"g_url\":\"u\",\"g_score\":\"4\"}]}").getBytes("UTF-8"));
        // close() writes the gzip trailer, so the bytes taken next form a complete stream.
        gzip.close();
        ByteArrayEntity entity = new ByteArrayEntity(zipped.toByteArray());
        // Only the body bytes are compressed; the Content-Encoding header marks them as gzip.
        entity.setContentEncoding("gzip");
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(entity);

        ArrayList<GameInfoSerializable> games = (ArrayList<GameInfoSerializable>)
                new ApiResponseFactory().getResponse(app(), 13, response);
        assertEquals(1, games.size());
        assertEquals("三国", games.get(0).getG_name());
        assertEquals("u", games.get(0).getG_url());
    }
}

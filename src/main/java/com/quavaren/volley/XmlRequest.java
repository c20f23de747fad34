package com.quavaren.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavaren.xml.XmlItemHandler;

import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * A request whose XML body is parsed by an XmlItemHandler and then turned into the result by
 * createFromXmlHandler. A body that is not well-formed XML gives a ParseError.
 */
public abstract class XmlRequest<T> extends Request<T> {

    private final XmlItemHandler _xmlItemHandler;
    private final Response.Listener<T> _listener;

    public XmlRequest(int method, String url, XmlItemHandler xmlItemHandler,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        _xmlItemHandler = xmlItemHandler;
        _listener = listener;
    }

    protected abstract T createFromXmlHandler(XmlItemHandler xmlItemHandler);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // A handler may be shared by several requests, and it holds the items of one parse.
        synchronized (_xmlItemHandler) {
            try {
                // The parser reads the encoding from the document itself.
                SAXParserFactory.newInstance().newSAXParser()
                        .parse(new ByteArrayInputStream(response.data), _xmlItemHandler);
                return Response.success(createFromXmlHandler(_xmlItemHandler),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (ParserConfigurationException | SAXException | IOException e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    protected void deliverResponse(T response) {
        _listener.onResponse(response);
    }
}

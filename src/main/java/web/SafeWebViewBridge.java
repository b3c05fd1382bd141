package web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Java-JS bridge that does not use addJavascriptInterface. The page gets a JS object (named
 * injectedName) with one function per public static method of the injected class; a call is sent
 * through prompt() as {method, types, args} and answered with {code, result}. The Java methods take
 * the WebView first; JS functions passed as arguments arrive as JsCallback.
 */
public class SafeWebViewBridge {

    private final String injectedName;
    private final Map<String, Method> methods = new HashMap<>();
    private final String preloadJs;

    public SafeWebViewBridge(String injectedName, Class<?> injectedClass) {
        this.injectedName = injectedName;
        Set<String> names = new LinkedHashSet<>();
        for (Method method : injectedClass.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
                    || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            StringBuilder key = new StringBuilder(method.getName());
            for (int i = 1; i < params.length; i++) {
                key.append('_').append(typeCode(params[i]));
            }
            methods.put(key.toString(), method);
            names.add(method.getName());
        }
        preloadJs = buildPreloadJs(names);
    }

    /** The script that defines the JS object; loading it twice keeps the first one. */
    public String getPreloadJs() {
        return preloadJs;
    }

    /** Whether a prompt() message is a call of this bridge. */
    public boolean isBridgeCall(String message) {
        return message != null && message.startsWith("{\"bridge\":\"" + injectedName + "\"");
    }

    /** Runs one call sent by the page and returns the JSON answer for prompt(). */
    public String call(WebView webView, String message) {
        try {
            JSONObject call = new JSONObject(message);
            String name = call.getString("method");
            JSONArray types = call.getJSONArray("types");
            JSONArray args = call.getJSONArray("args");
            StringBuilder key = new StringBuilder(name);
            for (int i = 0; i < types.length(); i++) {
                key.append('_').append(types.getString(i));
            }
            Method method = methods.get(key.toString());
            if (method == null) {
                return answer(500, "no method " + key + " in " + injectedName);
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] values = new Object[params.length];
            values[0] = webView;
            for (int i = 1; i < params.length; i++) {
                values[i] = convert(webView, params[i], args, i - 1);
            }
            Object result = method.invoke(null, values);
            return answer(200, result);
        } catch (Exception e) {
            e.printStackTrace();
            return answer(500, String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
    }

    private Object convert(WebView webView, Class<?> type, JSONArray args, int index) throws JSONException {
        if (args.isNull(index)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : (Object) 0) : null;
        }
        if (type == int.class || type == Integer.class) {
            return args.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return args.getLong(index);
        } else if (type == double.class || type == Double.class) {
            return args.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return (float) args.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return args.getBoolean(index);
        } else if (type == JSONObject.class) {
            return args.getJSONObject(index);
        } else if (type == JSONArray.class) {
            return args.getJSONArray(index);
        } else if (type == JsCallback.class) {
            return new JsCallback(webView, injectedName, args.getInt(index));
        }
        return args.getString(index);
    }

    private static String answer(int code, Object result) {
        com.alibaba.fastjson.JSONObject answer = new com.alibaba.fastjson.JSONObject();
        answer.put("code", code);
        if (result instanceof JSONObject || result instanceof JSONArray) {
            answer.put("result", JSON.parse(result.toString()));
        } else {
            answer.put("result", result);
        }
        return answer.toJSONString();
    }

    private static String typeCode(Class<?> type) {
        if (type == String.class) {
            return "S";
        } else if (type == boolean.class || type == Boolean.class) {
            return "B";
        } else if (type == JsCallback.class) {
            return "F";
        } else if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            return "N";
        }
        return "O";
    }

    private String buildPreloadJs(Set<String> names) {
        StringBuilder js = new StringBuilder();
        js.append("(function(g){if(g.").append(injectedName).append(")return;")
                .append("var cbs={},seq=0,b={callback:function(i,keep,a){var f=cbs[i];if(!f)return;if(!keep)delete cbs[i];f.apply(null,a);}};")
                .append("function call(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],y=typeof x;")
                .append("if(y==='function'){var id=seq++;cbs[id]=x;t.push('F');v.push(id);}")
                .append("else if(y==='number'){t.push('N');v.push(x);}")
                .append("else if(y==='boolean'){t.push('B');v.push(x);}")
                .append("else if(y==='object'&&x!==null){t.push('O');v.push(x);}")
                .append("else{t.push('S');v.push(x==null?null:String(x));}}")
                .append("var r=JSON.parse(prompt(JSON.stringify({bridge:'").append(injectedName)
                .append("',method:m,types:t,args:v}))||'{}');")
                .append("if(r.code!==200)throw new Error('").append(injectedName).append(".'+m+': '+r.result);return r.result;}");
        for (String name : names) {
            js.append("b.").append(name).append("=function(){return call('").append(name).append("',arguments);};");
        }
        js.append("g.").append(injectedName).append("=b;})(window);");
        return js.toString();
    }

    /** A JS function handed to Java; apply() calls it (once) in the page. */
    public static class JsCallback {
        private final WeakReference<WebView> webViewRef;
        private final String injectedName;
        private final int index;

        public JsCallback(WebView webView, String injectedName, int index) {
            this.webViewRef = new WeakReference<>(webView);
            this.injectedName = injectedName;
            this.index = index;
        }

        public void apply(Object... args) throws JsCallbackException {
            WebView webView = webViewRef.get();
            if (webView == null) {
                throw new JsCallbackException("the WebView of the callback is gone");
            }
            final String js = "javascript:" + injectedName + ".callback(" + index + ",false,"
                    + JSON.toJSONString(args) + ");";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebView view = webViewRef.get();
                    if (view != null) {
                        view.loadUrl(js);
                    }
                }
            });
        }

        public static class JsCallbackException extends Exception {
            public JsCallbackException(String msg) {
                super(msg);
            }
        }
    }
}

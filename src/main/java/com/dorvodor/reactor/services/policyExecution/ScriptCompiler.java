package com.dorvodor.reactor.services.policyExecution;

import com.dorvodor.reactor.Constants;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Compiles the Java source of a policy script in this JVM with the JDK's
 * compiler (javax.tools), against the server's class path, and loads the
 * classes it declares in a class loader of their own.
 */
class ScriptCompiler {

    /**
     * @return the class of the source that implements the type
     * @exception ClassNotFoundException when the source does not compile
     *                (with the compiler's messages) or declares no such class
     */
    static Class compile(final String source, Class type) throws ClassNotFoundException {
        // This is null on a runtime without the JDK's compiler, so the server must run on a JDK.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        final Map classes = new HashMap();
        // Every class file the compiler writes is kept in memory under its binary name. Nested and
        // extra classes of the source can then be loaded as well.
        JavaFileManager files = new ForwardingJavaFileManager(compiler.getStandardFileManager(null, null, null)) {
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
                    FileObject sibling) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                classes.put(className, out);
                return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension),
                        kind) {
                    public OutputStream openOutputStream() {
                        return out;
                    }
                };
            }
        };
        // The source may name its public class as it likes.
        JavaFileObject script = new SimpleJavaFileObject(URI.create("mem:///policy.java"),
                JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }

            public boolean isNameCompatible(String simpleName, Kind kind) {
                return true;
            }
        };
        StringWriter messages = new StringWriter();
        // The diagnostics go to messages, which end up in the exception. -proc:none turns off
        // annotation processing, so no processor on the class path runs.
        if (!compiler.getTask(messages, files, null,
                Arrays.asList(new String[] {"-classpath", System.getProperty("java.class.path"), "-proc:none"}),
                null, Collections.singletonList(script)).call().booleanValue()) {
            throw new ClassNotFoundException("The policy script does not compile:" + Constants.LINESEP + messages);
        }
        // The parent is this class's loader, so PolicyScript in the script resolves to the same
        // class the caller casts to. Each call gets its own loader, so equal class names in
        // different scripts do not clash.
        ClassLoader loader = new ClassLoader(ScriptCompiler.class.getClassLoader()) {
            protected Class findClass(String name) throws ClassNotFoundException {
                ByteArrayOutputStream out = (ByteArrayOutputStream) classes.get(name);
                if (out == null) {
                    throw new ClassNotFoundException(name);
                }
                return defineClass(name, out.toByteArray(), 0, out.size());
            }
        };
        // The map is a HashMap: if several classes implement the type, which one is returned is
        // not fixed.
        for (Iterator i = classes.keySet().iterator(); i.hasNext();) {
            Class c = loader.loadClass((String) i.next());
            // Interfaces and abstract classes are skipped because newInstance could not create
            // them.
            if (type.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                return c;
            }
        }
        throw new ClassNotFoundException("The policy script declares no class implementing " + type.getName());
    }
}

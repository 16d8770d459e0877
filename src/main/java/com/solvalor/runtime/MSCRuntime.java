/*
 * Declares only static native methods. Their code lives in the msc_runtime shared library, which
 * the static initializer loads when the class is first initialized. If loading fails, class
 * initialization throws UnsatisfiedLinkError and no method here can be called.
 */
package com.solvalor.runtime;

public class MSCRuntime {    
    static {
        //SO lib
        System.loadLibrary("msc_runtime");
    }
    
    /**
     * Each method binds to a JNI function by class, name and signature, so renaming, moving or
     * re-typing one breaks the link at its first call.
     */
    public native static Object GetInterface(String pName);
    public native static String TestNetwork(String szTestUrl, int nTimeoutFrom, int nTimeoutTo);
    public native static String GetApiUrl(boolean bUseTestServer);
    public native static long   CRC32Buffer(byte[] szBuffer);
    public native static long   CRC32File(String szFilePath);
    public native static byte[] GeneralDecode(byte[] a_Buffer, byte[] a_Key);
    public native static byte[] GeneralEncode(byte[] a_Buffer, byte[] a_Key);
    public native static byte[] GeneralDecodeFile(byte[] a_Key, String a_FilePath);
    public native static void AttachApplication(Object a_Arg);
    public native static void DetachApplication();
    public native static String Base64Encode(byte[] a_Buffer);
    public native static String Base64Decode(byte[] a_Buffer);
    public native static String MD5Calc(String szContent);
    public native static void ExitProcess(int a_ExitCode);
    public native static int BuildRequestParams(byte[] a_Key, String[] a_Params);

} //class MSCRuntime

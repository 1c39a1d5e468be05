/*
 * Stand-in for the sound-wave SDK's native library (libvoiceRecog.so), which DAVoiceSetActivity
 * loads when its class loads. The sound-wave encoding and tone playing are the Java stand-ins in
 * voice.*; this library only has to load: it tells the JVM which JNI version it needs.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}

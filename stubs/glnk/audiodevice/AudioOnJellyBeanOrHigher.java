// Stand-in for the P2P video SDK's audio base for Jelly Bean and later
// (glnk.audiodevice.AudioOnJellyBeanOrHigher), chosen by GlnkAudioRecord.
package glnk.audiodevice;

class AudioOnJellyBeanOrHigher extends AudioBaseVersion {
}

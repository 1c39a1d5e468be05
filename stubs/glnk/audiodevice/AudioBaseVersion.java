// Stand-in for the P2P video SDK's audio base (glnk.audiodevice.AudioBaseVersion): the audio
// behaviour of platforms before Jelly Bean, chosen by GlnkAudioRecord.
package glnk.audiodevice;

class AudioBaseVersion {
}

/*
 * Connects to a named local socket and plays the 16-bit mono 8 kHz PCM it receives on an
 * AudioTrack. Each chunk is first copied to the media service's recording stream when one is
 * active, then amplified in place by multiple, then written to the track. run switches the music
 * stream to in-call mode at full volume, and close restores the saved volume and mode and sends
 * the stop broadcast. stopRun only sets a flag, which the loop checks between blocking reads.
 */
package com.pelrelix.respiratorysensor;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.service.MediaService;

import java.io.IOException;
import java.io.InputStream;

public class SocketServer extends Thread {

	private static final String TAG = "SocketServer::";
	private static final int DECIBEL_COZY = 70;     //声音亲合的理想分贝值

	/**
	 * Becomes 1 after the first play() call, so playback is started only once.
	 */
	private int isplayed=0;//避免反复调用player.play()
	/**
	 * This flag is volatile because stopRun sets it from another thread. It is only checked after
	 * input.read returns.
	 */
	private volatile boolean bStop=false;//线程停止标志
	private LocalSocket sk=null;
	private InputStream input=null;
	private AudioTrack player ;
	private int lastVolume;
	private int currentVolume;
	private int maxVolume;
	private AudioManager am;
	/**
	 * This is the gain soundAmplify applies to each sample. It can be changed with setMultiple.
	 */
	private float multiple=3f;
	
	private MediaService mMediaService;
	
	public SocketServer(MediaService ms)
	{
		mMediaService = ms;
	}
	/**
	 * Clears the flags and puts back the saved music volume and normal mode. Before run fetches
	 * am, am is null, so only the flags are cleared.
	 */
	private void reset()
	{
		isplayed = 0;
		bStop = false;
		lastVolume = 0;
		if(am != null)
		{
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					   currentVolume,
						   0);
			am.setMode(AudioManager.MODE_NORMAL);
		}	
	}
    @Override
    public void run()
    {
    	JLog.i(TAG+"start run...");
    	reset();
    	try
    	{
    		am=(AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
    		// This volume is saved here so that reset can restore it when playback ends.
    		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		if(am.isSpeakerphoneOn())//关闭扬声器
    		{
    			am.setSpeakerphoneOn(false);
    		}
    		am.setMode(AudioManager.MODE_IN_CALL);
    		am.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,0);//默认最大了
    		
	    	// The 10000-byte track buffer is the same size as each socket read in the loop below.
	    	player=new AudioTrack(
    				AudioManager.STREAM_MUSIC,
    				8000,     
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    10000,
                    AudioTrack.MODE_STREAM);
            player.setStereoVolume(1f, 1f);//设置音量，左右声道分别为100%
            
	    	LocalSocketAddress addr = new LocalSocketAddress("com.luobu.respirationsensor");
	    	sk = new LocalSocket();
	    	sk.connect(addr);
	    	input=sk.getInputStream();
    		JLog.i(TAG+"ready for read");
    		//发送播放开始广播
    		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.media_bt_play_start", null);
    		
      		while(!bStop)
      		{
      			byte[] buf=new byte[10000];
      			int len=input.read(buf);
      			if(len == -1)
      			{// the peer closed the socket: nothing more comes
      				break;
      			}
      			// The recording gets the bytes before soundAmplify changes them, so it holds the
      			// unamplified audio.
      			if(len > 0 && mMediaService != null
    					&& mMediaService.getRecordCore() != null
    					&& mMediaService.getRecordCore().isRecording()
    					&& mMediaService.getRecordCore().getRecordingFileOutputStream() != null)
      			{//录音
      				mMediaService.getRecordCore().getRecordingFileOutputStream().write(buf, 0, len);
      			}
    			if(len > 0)
    			{//播放    			
					soundAmplify(buf, len);
    				player.write(buf, 0, len);// byte[] audioData, int offsetInBytes, int sizeInBytes
					
    			}
    			// play() is called after the first write, so the track already has data to play.
    			if(isplayed == 0)
    			{
	    			player.play();
	    			isplayed=1;
    			}
      		}
    		
    	}
    	catch(IOException e)
    	{
    		JLog.LogE(TAG+e.getMessage());
    	}
        finally
        {
        	//播放完毕之后清理
        	close();	
        }
    }
    public void stopRun()
    {
    	bStop = true;
    	JLog.LogE(TAG+"stopRun");
    }
    /**
     * Restores the audio settings, closes the socket streams, then stops and releases the player.
     * The stop broadcast goes out even if closing the streams threw.
     */
    private void close()
    {
		reset();
		try {
			if(input != null)
			{
				input.close();input=null;	
			}
			if(sk != null)
			{
				sk.close();sk=null;	
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
    	
		if(player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.media_bt_play_stop", null);
    }
    //调整音量的流程
	private void volumePEQ(byte[] buf, int len) {
		lastVolume = lastVolume;
		int _defaultVolume = maxVolume >> 1;//默认值
		am.setStreamVolume(AudioManager.STREAM_MUSIC,_defaultVolume,0);//先调整到中间音量
		int _db = getDecibel(buf, len, _defaultVolume);
		int _amplify = maxVolume*((DECIBEL_COZY-_db)/DECIBEL_COZY);
		int _volume = _defaultVolume + _amplify;
		// Clamps the volume to the range 1 to maxVolume.
		if(_volume <= 0)//防止音量值小于等于0
			_volume = 1;
		else if(_volume > maxVolume)//防止音量值大于最大值
			_volume = maxVolume;
		lastVolume=_volume;

				if(am != null){
					am.setStreamVolume(AudioManager.STREAM_MUSIC,_volume,0);
					
				}
		
	}
	/**
	 * Takes the RMS of the individual signed bytes, scales it by 32768, and adds 100 to 20·log10.
	 * For example, all bytes at 100 gives a ratio of about 0.00305, which is -50.3 dB, so the
	 * result is 49. All-zero or empty input gives 0.
	 */
	private int getDecibel(byte[] buf,int len,int defaultVolume)
	{
		float v=0;
		float BASE = 32768.0f;
		for(int i=0;i<len;i++) {
			v += buf[i] * buf[i];
		}
		
		float mean = (float)Math.sqrt( v / len );
		
		float ratio = mean / BASE;
		float db = 0;
		if(ratio > 0)
		{
			db = (float)(20f * Math.log10(ratio));
			db += 100f;//加100以消除负数
		} 
		return (int)db;
	}

	/**
	 * 将short拆分成两个字节，低字节在前
	 */
	public static void putShort(byte b[], short s, int index) {
		b[index + 1] = (byte) (s >> 8);
		b[index + 0] = (byte) (s >> 0);
	}

	/**
	 * 从byte数组取出short，低字节在前
	 */
	public static short getShort(byte[] b, int index) {
		// Only the low byte is masked, so the sign comes from the high byte. For example, bytes
		// 0x34,0x12 give 0x1234.
		return (short) (((short) b[index + 1] << 8) | b[index + 0] & 0xff );
	}	
	public void soundAmplify(byte[] buf, int len)
	{
		short d;
		// Steps through little-endian sample pairs, two bytes at a time.
		for (int i = 0; i < len; i +=2) 
		{
			d= getShort(buf,i);
			// Clipped to the 16-bit range, e.g. 20000 times 3 becomes 32767, not a wrapped -5536.
			d= (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, d * multiple));
			putShort(buf,d, i);//放大
							
		}
	}
	public void setMultiple(float mul)
	{
		multiple = mul;
	}
	
}

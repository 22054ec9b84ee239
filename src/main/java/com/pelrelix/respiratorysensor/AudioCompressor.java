package com.pelrelix.respiratorysensor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Delta codec for 16-bit little-endian samples: one sync sample stored raw every blocksize bytes
 * of output, otherwise a signed one-byte delta, or 0x80 followed by a three-byte delta; state
 * carries a split sample across Decompress calls.
 */
class AudioCompressor
{
	private int mBaseOffset = 0;
	private int mPrevSample = 0;
	/**
	 * mBaseOffset counts output bytes produced so far and decides where sync samples fall.
	 */
	private int mDecompressState = 0;//0x10 if one byte of a sync sample is saved, 0x20 plus the saved byte count if part of a four-byte sample is saved
	private byte[] mBackupData = new byte[4];
	
	//read a signed integer of nBytes bytes beginning at start
	private static int ReadNum(byte[] buffer, int start, int nBytes, boolean bigEndian) throws IllegalArgumentException //boolean bigEndian if set, storage order is identical to original order
	{
		int ret=0;
		int i;
		
		if( nBytes > 4)
			throw new IllegalArgumentException();
		
		// Each byte is shifted into the top and moved down, so the last byte placed lands in bits
		// 24-31 and the final arithmetic shifts sign-extend; e.g. bytes FF 7F little-endian give
		// 0x7FFF, bytes 00 80 give -32768.
		if(true == bigEndian)
		{
			for(i=0;i<nBytes-1;i++)
				ret = (ret | (buffer[start+nBytes-1-i]<<24))>>>8;
			ret |= (buffer[start+nBytes-1-i]<<24);
		
			for(;i<3;i++)
				ret>>=8;
		}
		else
		{
			for(i=0;i<nBytes-1;i++)
				ret = (ret | (buffer[start+i]<<24))>>>8;
			ret |= (buffer[start+i]<<24);
		
			for(;i<3;i++)
				ret>>=8;
		}
		return ret;
	}
	
	/**
	 * Writes only the low nBytes bytes of data, so values outside that width are truncated.
	 */
	private static void WriteNum(byte[] buffer, int start, int data, int nBytes, boolean bigEndian) throws IllegalArgumentException //boolean bigEndian if set, storage order is identical to original order
	{
		int i;
		
		if( nBytes > 4)
			throw new IllegalArgumentException();
		
		if(true == bigEndian)
		{
			for(i=0;i<nBytes;i++)
				buffer[start+i] = (byte)((data>>(((nBytes-1-i)<<3))&0xff));
		}
		else
		{
			for(i=0;i<nBytes;i++)
				buffer[start+i] = (byte)((data>>(i<<3))&0xff);
		}
	}
	
	/**
	 * Output holds at most blocksize*2 bytes; each delta byte can yield two output bytes, so the
	 * buffer bounds the worst case of all one-byte deltas.
	 */
	public byte[] Decompress(byte[] indata, int length, int blocksize)
	{
		byte[] DecompressedData = new byte[blocksize*2];
		byte[] Output;
		int i=0,j=0;
		int BytesLeft;
		// The mask test only finds sync points when blocksize is a power of two, e.g. 2048 gives
		// mask 0x7FF.
		int mask = 0;//blocksize is assumed to be 2^n
		mask = blocksize-1;
		
		
		while(j<DecompressedData.length && i<length)
		{
			if(mBaseOffset == 905216)
				System.out.println("ksld");
			
			if((mBaseOffset & mask) == 0)//if it is a sync location
			{
				// The sync sample is split across calls; the lone first byte is kept and emitted
				// on the next call (a byte already kept is not overwritten by a one-byte call).
				if(i+1>=length && mDecompressState != 0x10)// read only 1 byte
				{
					mDecompressState = 0x10;
					mBackupData[0] = indata[i];
					break;
				}
				if(mDecompressState == 0x10)//first byte was saved by the previous call
				{
					DecompressedData[j] = mBackupData[0];
					j++;
					mBackupData[1] = indata[i];
				}
				else//normal state
				{
					mBackupData[0] = indata[i];
					DecompressedData[j] = indata[i];
					j++;
					i++;
					mBackupData[1] = indata[i];
				}
				DecompressedData[j] = indata[i];
				j++;
				i++;

				// mBackupData holds the two raw bytes, so the delta chain restarts from the exact
				// sync value.
				mPrevSample = ReadNum(mBackupData, 0, 2, false);
				mBaseOffset = mBaseOffset+2;
				mDecompressState = 0;
			}
			else
			{
				int diff;
				if((mDecompressState & 0x20) != 0)//three byte case
				{
					// BytesLeft is the number of marker-plus-delta bytes kept last call; the rest
					// are read now and the delta sits after the marker at index 1.
					BytesLeft = mDecompressState^0x20;
					if(length-i < 4-BytesLeft)
					{//still not enough: keep these too
						System.arraycopy(indata, i, mBackupData, BytesLeft, length-i);
						mDecompressState = 0x20 + BytesLeft + length - i;
						break;
					}
					System.arraycopy(indata, i, mBackupData, BytesLeft, 4-BytesLeft);
					diff = ReadNum(mBackupData, 1, 3, false);
					i = i+4-BytesLeft;
					mDecompressState = 0;
					
					mPrevSample = mPrevSample + diff;
					WriteNum(DecompressedData, j, mPrevSample, 2, false);
					j = j+2;
					mBaseOffset = mBaseOffset + 2;
				}
				else
				{				
					// Byte 0x80 is reserved as the marker, which is why Compress only emits
					// one-byte deltas in -126..126.
					if(indata[i] != (byte)0x80)//one byte
					{
						diff = indata[i];
						i++;
						mPrevSample = mPrevSample + diff;
						WriteNum(DecompressedData, j, mPrevSample, 2, false);
						j = j+2;
						mBaseOffset = mBaseOffset + 2;
						mDecompressState = 0;
					}
					else//four bytes
					{
						BytesLeft = length - i;
						// Fewer than four bytes remain, so the partial token is saved and resumed
						// on the next call.
						if(BytesLeft < 4)
						{//bytes are not enough
							System.arraycopy(indata, i, mBackupData, 0, BytesLeft);		
							mDecompressState = (0x20 + BytesLeft);
							break;//end here
						}
						else
						{
							diff = ReadNum(indata, i+1, 3, false);
							i = i+4;
							mDecompressState = 0;
							
							mPrevSample = mPrevSample + diff;
							WriteNum(DecompressedData, j, mPrevSample, 2, false);
							j = j+2;
							mBaseOffset = mBaseOffset + 2;
						}
					}
				}
			}
		}
		
		Output = new byte[j];
		System.arraycopy(DecompressedData, 0, Output, 0, j);
		return Output;
	}
	
	/**
	 * Assumes an even length of at least two; the first sample is stored raw and later ones as
	 * deltas from their predecessor. Deltas of magnitude 127 or more cost four bytes, so output
	 * may reach twice the input.
	 */
	public byte[] Compress(byte[] indata, int length)
	{
		byte[] CompressedData = new byte[length*2];
		byte[] Output;
		int i, k = 0, diff;
		int CurrentSample, PrevSample;
		try
		{
			//the first sample is stored as is
			CurrentSample = ReadNum(indata, 0, 2, false);
			CompressedData[k++]=indata[0];
			CompressedData[k++]=indata[1];
			for(i = 2;i< length;i=i+2)
			{
					PrevSample = CurrentSample;
					CurrentSample = ReadNum(indata, i, 2, false);
					
					diff = CurrentSample - PrevSample;
					if(diff < 127 && diff >-127)//one byte
					{
						CompressedData[k++]=(byte) diff;
					}				
					else//three byte case
					{
						CompressedData[k++]=-128;		//marker 0x80
						WriteNum(CompressedData,k,diff,3, false);
						k=k+3;
					}

			}
		}
		catch(Exception e)
		{
			
		}
		Output = new byte[k];
		System.arraycopy(CompressedData, 0, Output, 0, k);
		return Output;
	}
	/**
	 * A missing or unreadable source, or a failed write, throws; both files are closed either way.
	 */
	public static void CompressFile(String strSource,String strDest) throws IOException
	{
		File SrcFile = new File(strSource);
		File DstFile = new File(strDest);
		FileInputStream SrcFileStream = null;
		FileOutputStream DstFileStream = null;
		byte[] header = new byte[44];
		byte[] buffer = new byte[2048];
		int BytesRead;
		AudioCompressor AC = new AudioCompressor();
		byte[] CompressedData;
		
		try{
			SrcFileStream = new FileInputStream(SrcFile);
			DstFile.createNewFile();
		    DstFileStream = new FileOutputStream(DstFile);
		    
		    // The 44-byte header is copied through unchanged.
		    SrcFileStream.read(header);
		    DstFileStream.write(header);
		    
		    do
		    {
		    	BytesRead = SrcFileStream.read(buffer);
		    	if(BytesRead == -1)
		    		break;
		    	// Each 2048-byte chunk becomes one compressed run starting with a raw sample,
		    	// matching the 2048 blocksize Decompress uses.
		    	int input_length = buffer.length;
		    	CompressedData = AC.Compress(buffer,BytesRead);
		    	DstFileStream.write(CompressedData);
		    }while(BytesRead == buffer.length);
		}
		finally
		{
			if(SrcFileStream != null)
				SrcFileStream.close();
			if(DstFileStream != null)
				DstFileStream.close();
		}
	}
	/**
	 * A missing or unreadable source, or a failed write, throws; both files are closed either way.
	 */
	public static void DecompressFile(String strSource,String strDest) throws IOException
	{
		File SrcFile = new File(strSource);
		File DstFile = new File(strDest);
		FileInputStream SrcFileStream = null;
		FileOutputStream DstFileStream = null;
		byte[] header = new byte[44];
		byte[] buffer = new byte[2048];
		int BytesRead;
		AudioCompressor AC = new AudioCompressor();
		byte[] DecompressedData;
		
		try{
			SrcFileStream = new FileInputStream(SrcFile);
			DstFile.createNewFile();
		    DstFileStream = new FileOutputStream(DstFile);
		    
		    SrcFileStream.read(header);
		    DstFileStream.write(header);
		    while((BytesRead = SrcFileStream.read(buffer)) != -1)
		    {
		    	// One decoder instance keeps its state across reads, so tokens split at a
		    	// 2048-byte read boundary are resumed.
		    	DecompressedData = AC.Decompress(buffer,BytesRead,2048);
		    	DstFileStream.write(DecompressedData);
		    }
		}
		finally
		{
			if(SrcFileStream != null)
				SrcFileStream.close();
			if(DstFileStream != null)
				DstFileStream.close();
		}
	}
	
	public static void main(String[] args) throws IOException {
		DecompressFile("E:\\bluetooth\\AdcSpp\\test\\-----1426854187068.wav","E:\\bluetooth\\AdcSpp\\test\\unpacked.wav");
	}
}

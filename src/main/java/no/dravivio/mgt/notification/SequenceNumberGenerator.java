/*
 * Hands out increasing long numbers from one lazily created shared instance, keeping a reserve
 * mark in seqnum.bin under the user data directory. Numbers are reserved in blocks of POOL_SIZE,
 * so after a restart numbering resumes above every number already issued. Both methods are
 * synchronized, so callers in one process never get the same number.
 */
package no.dravivio.mgt.notification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import no.dravivio.common.Globals;

public class SequenceNumberGenerator {
	public static final File SEQ_FILE = new File(Globals.getUserDataDir(),"seqnum.bin");
	private static SequenceNumberGenerator INSTANCE = null;
	private long seqNum = 0;
	private final long POOL_SIZE = 10000;
	private long seqIdPool = 0;

	public synchronized static SequenceNumberGenerator getInstance() {
		if(INSTANCE==null){
			INSTANCE = new SequenceNumberGenerator();
		}
		return INSTANCE;
	}
	
	public synchronized long getSequnceNumber(){
		// Example: if the file holds 500, then 10500 is written and the calls return 501 to 10500.
		// The next refill rereads 10500. If the file cannot be read, the block starts at the
		// current time in milliseconds.
		if(seqIdPool==0){
			DataInputStream in = null;
			try{
				in = new DataInputStream(new FileInputStream(SEQ_FILE));
				seqNum = in.readLong();
			}catch(Exception e){
				seqNum = System.currentTimeMillis();
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// reserve a block of numbers on disk before handing any of them out
			write(seqNum+POOL_SIZE);
			seqIdPool = POOL_SIZE;
		}
		seqNum++;
		seqIdPool--;
		return seqNum;
	}
	
	private void write(long n){
		DataOutputStream out = null;
		try{
			out = new DataOutputStream(new FileOutputStream(SEQ_FILE));
			out.writeLong(n);
		}catch(Exception e){
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Keeps private messages in memory, grouped by the numeric uid each message carries, and saves or
 * restores the whole table with Java serialization to one file. A file must be opened first,
 * through a constructor, open or easy_open, because load, save, delete and clear all do nothing
 * while is_empty is true. load replaces the table from the file, put and put_list add messages and
 * skip duplicate pids, and save writes the whole table back. get_list gathers both directions of
 * one conversation and returns it newest first.
 */
package com.solvalor.utils;

import android.os.Environment;

import com.solvalor.bean.PrivatelyMessage;
import com.solvalor.sdk.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPrivatelyFile {
	static LocalPrivatelyFile _local_privately_file = null;
	File _file = null;
	String _filepath = null;
	/**
	 * Key is the message's uid parsed as an int; each list keeps insertion order. load replaces
	 * this map as a whole, and close clears it without saving.
	 */
	Map<Integer, ArrayList<PrivatelyMessage>> _data_table = new HashMap<Integer, ArrayList<PrivatelyMessage>>();
	
	public LocalPrivatelyFile() {

	}
	
	/**
	 * If open fails, the object stays closed; the assert only fires when assertions are enabled.
	 */
	public LocalPrivatelyFile(String filepath) {
		if ( !open(filepath) ) {
			assert(false);
		}
	}
	
	public LocalPrivatelyFile(String subdir, String filename) {
		if ( !easy_open(subdir, filename) ) {
			assert(false);
		}
	}
	
	/**
	 * Created on the first call, bound to subdirectory "native" and file "privately.dat". Later
	 * calls return the same object even if that open failed.
	 */
	public static LocalPrivatelyFile instance() {
		if ( _local_privately_file == null ) {
			_local_privately_file = new LocalPrivatelyFile("native", "privately.dat");
		}
		
		return _local_privately_file;
	}
	
	public boolean is_empty() {
		return StringUtils.isEmpty(_filepath) || _file == null;
	}
	
	/**
	 * Creates the backup directory under external storage when it is missing, then opens the file
	 * inside it. Returns false for an empty filename or when the directory cannot be made.
	 */
	public boolean easy_open(String subdir, String filename) {
		boolean ok = false;
		if ( !StringUtils.isEmpty(filename) ) {
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/valdadex/valdadex/backup/" + subdir + "/";
			File file = new File(filepath);
			
			if ( file.exists() || file.mkdirs() ) {
				filepath = filepath + filename;
				ok = open(filepath);
			}
		}
		return ok;
	}
	
	/**
	 * Works only while closed, so a second open returns false and keeps the first path. A missing
	 * file is created empty; a false or failing createNewFile leaves the object closed.
	 */
	public boolean open(String filepath) {
		boolean ok = false;
		if ( !StringUtils.isEmpty(filepath) && is_empty() ) {
			_file = new File(filepath);
			
			if ( _file != null ) {
				if ( !_file.exists() ) {
					try {
						if ( !_file.createNewFile() ) {
							_file = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
						_file = null;
					}
				}
				
				if ( _file != null ) {
					_filepath = filepath;
					ok = true;
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * Unsaved puts are lost here, because the table is cleared without a save.
	 */
	public void close() {
		if ( !is_empty() ) {
			_file = null;
			_filepath = null;
			_data_table.clear();
		}
	}
	
	
	/**
	 * Counts an already missing file as success. The object stays open on the same path, which
	 * lets clear create the file again.
	 */
	public boolean delete() {
		boolean ok = false;
		if ( !is_empty() ) {
			if ( !_file.exists() ) {
				ok = true;
			} else if ( _file.delete() ) {
				ok = true;
			}			
		}
		
		return ok;
	}
	
	/**
	 * Empties the file on disk only; the in-memory table is untouched until the next load.
	 */
	public boolean clear() {
		boolean ok = false;
		if ( !this.delete() ) {
			assert(false);
		} else {
			try {
				if ( !_file.createNewFile() ) {
					return ok;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			ok = true;
		}
		
		return ok;
	}
	
	public boolean load() throws StreamCorruptedException {
		boolean ok = false;
		if ( !is_empty() ) {
			// Clearing first means any failure below leaves an empty table rather than the old
			// one.
			_data_table.clear();
			// A zero-length file, such as one just created by open, loads as an empty table and
			// succeeds.
			if ( _file.length() <= 0 ) {
				ok = true;
			} else {
				FileInputStream file_stream = null;
				
				try {
					file_stream = new FileInputStream(_file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				if ( file_stream != null ) {
					ObjectInputStream obj_fs = null;
					try {
						// The file holds a HashMap of Integer to ArrayList of PrivatelyMessage; any other class is refused.
						obj_fs = new ObjectInputStream(file_stream) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								String name = desc.getName();
								if ( !name.equals(HashMap.class.getName()) && !name.equals(ArrayList.class.getName())
										&& !name.equals(Integer.class.getName()) && !name.equals(Number.class.getName())
										&& !name.equals(PrivatelyMessage.class.getName()) ) {
									throw new InvalidClassException(name, "not part of the message table");
								}
								// Number must be allowed because an Integer's serialized form also
								// describes its superclass.
								return super.resolveClass(desc);
							}
						};
					} catch ( IOException e ) {
						e.printStackTrace();
					}
					
					if ( obj_fs == null ) {
						try {
							file_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Assumed true, then reset by any failure while reading.
						ok = true;
						
						try {
							_data_table = (HashMap<Integer, ArrayList<PrivatelyMessage>>)obj_fs.readObject();
						} catch (OptionalDataException e) {
							e.printStackTrace();
							ok = false;
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							ok = false;
						} catch (IOException e) {
							e.printStackTrace();
							ok = false;
						}
						
						try {
							obj_fs.close();
							file_stream.close();
						} catch ( IOException e ) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return ok;
	}
	
	public boolean save() {
		boolean ok = false;
		if ( !is_empty() ) {
			// An empty table writes nothing, so the file keeps whatever it held before.
			if ( _data_table.size() <= 0 ) {
				ok = true;
			} else {
				FileOutputStream file_stream = null;
				try 
				{
					// FileOutputStream truncates the file, so the table written below replaces all
					// earlier contents.
					file_stream = new FileOutputStream(_file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				if ( file_stream != null ) {
					ObjectOutputStream object_stream = null;
					try {
						object_stream = new ObjectOutputStream(file_stream);
					} catch ( IOException e ) {
						e.printStackTrace();
					}
					
					if ( object_stream == null ) {
						try {
							file_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						ok = true;
						try {
							object_stream.writeObject(_data_table);
						} catch (IOException e) {
							e.printStackTrace();
							ok = false;
						}
						try {
							object_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						try {
							file_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * A pid of zero or below gives false, so put will append such a message. A non-numeric pid
	 * throws NumberFormatException.
	 */
	public boolean find_message(PrivatelyMessage msg, ArrayList<PrivatelyMessage> table) {
		boolean ok = false;
		if ( msg != null && (Integer.parseInt(msg.pid) > 0) ) {
			int pid = Integer.parseInt(msg.pid);
			ok = find_message(pid, table);
		}
		
		return ok;
	}
	
	/**
	 * Linear scan that parses every stored pid for each lookup.
	 */
	public boolean find_message(int pid, ArrayList<PrivatelyMessage> table) {
		boolean ok = false;
		if ( pid > 0 && table != null && !table.isEmpty() ) {			
			for ( int i = 0; i < table.size() ; i++ ) {
				if ( pid == Integer.parseInt(table.get(i).pid) ) {
					return true;
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * A uid of zero or below is rejected. A duplicate pid returns true without adding: putting uid
	 * "7", pid "12" twice leaves one entry under 7.
	 */
	public boolean put(PrivatelyMessage data) {
		boolean ok = false;
		if ( data != null ) {
			int uid = Integer.parseInt(data.uid);
			if ( uid > 0 ) {
				ArrayList<PrivatelyMessage> table = _data_table.get(uid);
				if ( table == null ) {
					table = new ArrayList<PrivatelyMessage>();
					_data_table.put(uid, table);
				}
				if ( find_message(data, table) ) {
					ok = true;
				} else {
					table.add(data);
					ok = true;
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * Returns -1 for a null list and -2 at the first failed put, with earlier items kept in the
	 * table. Otherwise it returns the count added, or 0 for an empty list.
	 */
	public int put_list(List<PrivatelyMessage> data_list) {
		int completed_total = 0;	//已经成功插入的
		if ( data_list == null ) {
			completed_total = -1;
		} else if ( !data_list.isEmpty() ) {
			for ( completed_total = 0; completed_total  < data_list.size(); completed_total++ ) {
				PrivatelyMessage temp = data_list.get(completed_total);
				if ( !put(temp) ) {
					return -2;
				}
			}
		}
		return completed_total;
	}
	
	/*
	 * uid：为当前用户的uid, ruid为与之联系的人的uid。
	 */
	public List<PrivatelyMessage> get_list(int myuid, int ruid) {
		// Null when nothing is loaded at all; otherwise a list that may be empty.
		ArrayList<PrivatelyMessage> result = null;
		
		if ( !_data_table.isEmpty() ) {
			result = new ArrayList<PrivatelyMessage>();
			
			//先从myuid中找出与ruid有关的
			ArrayList<PrivatelyMessage> my_table = _data_table.get(myuid);
			if ( my_table != null ) {
				for ( int i = 0; i < my_table.size(); i++ ) {
					PrivatelyMessage msg = my_table.get(i);
					// With a positive ruid, only messages addressed to ruid are taken. Otherwise
					// only those with a non-zero isreply are taken.
					if ( ruid > 0 ) {
						int temp_uid = StringUtils.toInt(msg.ruid, 0);
						if ( temp_uid == ruid ) {
							result.add(my_table.get(i));
						}
					} else if ( msg.isreply != 0 ) {	//如果ruid==-1，即只找到myuid发给别人的消息
						result.add(my_table.get(i));
					}
				}
			}
			
			//再从ruid中找出与myuid有关的
			if ( ruid > 0 ) {
				ArrayList<PrivatelyMessage> table = _data_table.get(ruid);
				if ( table != null ) {
					for ( int i = 0; i < table.size(); i++ ) {					
						if ( StringUtils.toInt(table.get(i).ruid, 0) == myuid ) {
							result.add(table.get(i));
						}
					}
				}
			}
			
			//排序	
			Comparator comp = new SortComparator();
			Collections.sort(result, comp);
		}
		
		return result;
	}
	
	/**
	 * Returns the last message in list order whose time exceeds last_datetime, not the newest.
	 * With get_list's order [30, 20, 10] and 15, it ends on 20.
	 */
	public PrivatelyMessage get_last_data(List<PrivatelyMessage> table, long last_datetime) {
		PrivatelyMessage message = null;
		if ( table != null && !table.isEmpty() ) {
			for ( int i = 0; i < table.size(); i++ ) {
				PrivatelyMessage msg = table.get(i);
				if ( msg._datetime > last_datetime ) {
					message = msg;
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Sorts newest first by the sign of the difference. For a=100 and b=200 the result is 1, so a
	 * goes after b.
	 */
	public class SortComparator implements Comparator{
		@Override
		public int compare(Object src, Object dst){
			PrivatelyMessage a = (PrivatelyMessage)src;			
			PrivatelyMessage b = (PrivatelyMessage)dst;			
			long DATE = b._datetime - a._datetime;
			return DATE > 0 ? 1 : (DATE < 0 ? -1 : 0);
		}
	}
}

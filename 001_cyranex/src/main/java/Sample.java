/*
 * An interactive console menu that first asks which of two accounts to use and then reads one
 * command line of space-separated tokens. It dispatches on the first token to a method that
 * fetches a PhotoServer or RadioServer through getInstance. Each method passes the static user and
 * password, calls login (or forceLogin), and prints what comes back. The account prompt and the
 * command prompt alternate in one loop, so every command runs with the credentials chosen just
 * before it. An unrecognised account choice skips the command prompt.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import cyranex.msp.service.aol.photo.Photo;
import cyranex.msp.service.aol.photo.PhotoAlbum;
import cyranex.msp.service.aol.photo.PhotoServer;
import cyranex.msp.service.aol.radio.RadioCategory;
import cyranex.msp.service.aol.radio.RadioServer;
import cyranex.msp.service.aol.radio.RadioStation;

public class Sample {
	/**
	 * A single static reader serves both prompts on every pass of the loop, so both read from the
	 * same buffer of standard input.
	 */
	private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	
	/**
	 * Shared by every command method below. Each account choice overwrites these fields, and they
	 * start empty, but the command prompt is only reached after one of the two branches has set
	 * them.
	 */
	static String user = "";
	static String password = "";
	
	/**
	 * IOException from reading standard input is not caught anywhere in the loop and propagates
	 * out of main.
	 */
	public static void main(String args[]) throws IOException {
		Sample client = new Sample();
		System.out.println("Sample AOL client.........");
		client.testSample();
	}

	public void testSample() throws IOException {		
		String s = "";
		// The loop ends when "Q" (any case) is entered at either prompt, or at end of input. At the account
		// prompt it falls to continue, and at the command prompt it matches no key, so both paths
		// reach this test.
		while (!s.equalsIgnoreCase("Q")) {			
			System.out.println("====================================================");
			System.out.println(">>> Please key in user");
			System.out.println(">>> A = sampleuser1, B = sampleuser2");
			System.out.print(">>> ");
			
			// readLine returns null at end of input, and the break leaves the loop so the
			// termination line is still printed.
			s = stdin.readLine();
			if (s == null) break;
			System.out.println("You have input [ " + s + " ]");
			// Matching is case-insensitive, so "a" and "A" both select the first account.
			if (s.equalsIgnoreCase("A")) {
				user = "sampleuser1";
				password = "<password>";
			}else if (s.equalsIgnoreCase("B")) {
				user = "sampleuser2";
				password = "<password>";						
			} else {
				continue;		
			}
			System.out.println("=== Using user account >> " + user);
			System.out.println("====================================================");		
			System.out.println("| PHOTO");
			System.out.println("| Key 1 : YGP: View My Albums.");
			System.out.println("| Key 2 : YGP: View My Friends Albums.");
			System.out.println("| Key 3 : YGP: View File info.         Format : 3 <id1>");
			System.out.println("|");		
			System.out.println("| RADIO");	
			System.out.println("| Key 4 : Radio: Get all Categories.");
			System.out.println("| Key 5 : Radio: Get specific category. Format : 5 <category id>");
			System.out.println("| Key 6 : Radio: Get stations in a Category. Format : 6 <category id>");
			System.out.println("| Key 7 : Radio: Get all Presets Radio station");
			System.out.println("| Key 8 : Radio: Get specific Preset Radio station. Format : 8 <preset id 1-5>");
			System.out.println("| Key 9 : Radio: Set specific Preset Radio station. Format : 9 <preset id 1-5> <new stationid>");
			System.out.println("| Key 10 : Radio: Remove specific Preset Radio station. Format : 10 <preset id 1-5>");
			System.out.println("| Key 11 : Radio: Get current playing info. Format : 11 <station id>");
			System.out.println("| Key 12 : Radio: Get streaming url. Format : 12 <station id>");			
			System.out.println("| Key Q : To exit.");
			System.out.println("====================================================");
			System.out.println();
			System.out.print(">>> ");			
			s = stdin.readLine();			
			if (s == null) break;
			System.out.println("=== You have input [ " + s + " ]");		
			System.out.println("====================================================");
			// Splitting on a single space keeps empty tokens between repeated spaces. "9 2 abc"
			// gives three tokens and calls setPreset("2", "abc"), while "3  x" gives ["3", "",
			// "x"], fails the length check and prints the usage line.
			String data[] = s.split(" ");
			// The command token is compared with equals, so it must match exactly. Unknown keys do
			// nothing and the loop returns to the account prompt.
			if (data[0].equals("1")) {				
				getPhotoAlbumMy();
			}else if (data[0].equals("2")) {				
				getPhotoAlbumFriend();								
			}else if (data[0].equals("3")) {
				// Each keyed command needs exactly its own count of tokens. Both a missing and an
				// extra argument print the message instead of calling the method.
				if (data.length == 2) 
					getPhotoInfo(data[1]);
				else
					System.out.println("Param incorrect : YGP: View File info.         Format : 3 <id1>");
			}else if (data[0].equals("4")) {				
				getRadioCategories();
			}else if (data[0].equals("5")) {
				if (data.length == 2) 
					getCategory(data[1]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");				
			}else if (data[0].equals("6")) {
				if (data.length == 2) 
					getRadioStations(data[1]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");				
			}else if (data[0].equals("7")) {				
				getPresetStations();
			}else if (data[0].equals("8")) {
				if (data.length == 2) 
					getPresetStation(data[1]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");
				
			}else if (data[0].equals("9")) {
				if (data.length == 3) 
					setPreset(data[1], data[2]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");

			}else if (data[0].equals("10")) {
				if (data.length == 2) 
					removePreset(data[1]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");

			}else if (data[0].equals("11")) {
				if (data.length == 2) 
					getRadioStationState(data[1]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");

			}else if (data[0].equals("12")) {
				if (data.length == 2) 
					getRadioStreamingUrl(data[1]);
				else
					System.out.println("Param incorrect : Radio: View Stations.         Format : 5 <id1>");

			}
			else if (data[0].equals("13")) {
			
				// Key 13 is not shown in the menu. It lists categories like key 4 but logs in
				// through forceLogin.
				this.getRadioCategories2();
			}
		}
		System.out.println("AOLClient terminated");
	}
	
	//===== PHOTO==========================================================================
	public void getPhotoAlbumMy() {                  		
		// Each photo method fetches the server with the current credentials and prints nothing
		// when login returns false.
		PhotoServer ygp = PhotoServer.getInstance(user,password);
		if (ygp.login()) {
			// The raw List holds PhotoAlbum objects. Each album prints as " * name", followed by
			// its photos as "    + name id".
			List albums = ygp.getPhotoAlbumMy();        
			for (int t=0; t<albums.size(); t++) {
				PhotoAlbum album = (PhotoAlbum)albums.get(t);
				System.out.println(" * " + album.getName());                    			
				List photos = album.getPhotos();
				for (int i=0; i<photos.size(); i++) {
					Photo photo = (Photo)photos.get(i);
					System.out.println("    + " + photo.getName() + " " + photo.getId());                    			
				}                    				                    			
			}                    			
		}                    		
	}                    		
	
	public void getPhotoAlbumFriend() {                    		
		PhotoServer ygp = PhotoServer.getInstance(user,password);
		if (ygp.login()) {
			// Friend albums are printed by name only, and their photos are not listed.
			List albums = ygp.getPhotoAlbumFriend();        
			for (int t=0; t<albums.size(); t++) {
				PhotoAlbum album = (PhotoAlbum)albums.get(t);
				System.out.println(" * " + album.getName());                    			
			}                    			
		}                    		
	}                    		
	
	public void getPhotoInfo(String photoId) {                    		
		PhotoServer ygp = PhotoServer.getInstance(user,password);
		if (ygp.login()) {
			Photo photo = ygp.getPhoto(photoId);
			// The output has the form " >> name id" for the single photo that getPhoto returns.
			System.out.println(" >> " + photo.getName() + " " + photo.getId());                    							                    			
		}                    		
	}                    			

	public void getPhotos(String albumId) {                    		
		PhotoServer ygp = PhotoServer.getInstance(user,password);
		if (ygp.login()) {
			Photo photo = ygp.getPhoto(albumId);
			System.out.println(" >> " + photo.getName() + " " + photo.getId());                    							                    			
		}                    		
	}                    
	
	//===== RADIO===========================================================================
	public void getRadioCategories() {                    		
		// Each category prints as "id name". These ids are the values that keys 5 and 6 take as
		// their argument.
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {
			List radioCategory = radio.getCategories();
			for (int t=0; t<radioCategory.size(); t++) {
				RadioCategory category = (RadioCategory)radioCategory.get(t);
				System.out.println(category.getId() + " " +category.getName());
			}
		}                    		
	}                    		
	
	public void getRadioCategories2() {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		// The only difference from getRadioCategories is forceLogin in place of login.
		if (radio.forceLogin()) {
			List radioCategory = radio.getCategories();
			for (int t=0; t<radioCategory.size(); t++) {
				RadioCategory category = (RadioCategory)radioCategory.get(t);
				System.out.println(category.getId() + " " +category.getName());
			}
		}                    		
	}   
	
	public void getRadioStations(String categoryId) {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {
			// The category is looked up by the id token, and its station list is printed one "id
			// name" line per station.
			RadioCategory category = radio.getCategory(categoryId);
			List radioStations = category.getStations();
			for (int t=0; t<radioStations.size(); t++) {
				RadioStation station = (RadioStation)radioStations.get(t);				
				System.out.println(station.getId() + " " +station.getName());
			}
		}                    		
	}                    		
		
					
	public void getCategory(String categoryId) {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {
			RadioCategory category = radio.getCategory(categoryId);
			System.out.println(category.getId() + " " +category.getName());			
		}                    		
	}    
	
	public void getPresetStations() {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {			
			// The preset list can contain null entries. Each one prints "empty", so every list
			// position produces exactly one output line.
			List preset = radio.getRadioPreset().getPresets();
			for (int i=0; i<preset.size(); i++) {
				RadioStation station = (RadioStation)preset.get(i);
				if (station != null)
					System.out.println(station.getId() + ":" + station.getDesc() + ":" + station.getName());
				else System.out.println("empty");
			}			
		}     			
	}
	
	public void getPresetStation(String presetId) {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {
			// The id must parse as an int. Other text prints ERROR and returns.
			int id;
			try {
				// "3" parses to 3 and is passed to getPreset, while "x" prints ERROR before any
				// preset lookup.
				id = Integer.parseInt(presetId);
			} catch (NumberFormatException e) {
				System.out.println("ERROR");
				return;
			}
			// A null station also prints ERROR, so an unparseable id and a lookup that returns no
			// station give the same output.
			RadioStation station = radio.getRadioPreset().getPreset(id);
			if (station != null)
				System.out.println(station.getId() + ":" + station.getDesc() + ":" + station.getName());
			else System.out.println("ERROR");			
		}     				
	}                    		
		
	public void removePreset(String presetId) {
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {
			// Unlike getPresetStation, the id is passed on as the raw string typed after key 10.
			// The boolean result picks the message.
			if (radio.getRadioPreset().removePreset(presetId))
				System.out.println("Remove successfully");
			else System.out.println("Failed");			
		}        		
	}
	
	public void setPreset(String presetId, String streamId) {				
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {			
			// Both strings come straight from "9 <preset> <station>" without parsing. The boolean
			// result picks the message.
			boolean b = radio.getRadioPreset().setPreset(presetId,streamId);
			if (b)
				System.out.println("Set successfully");
			else System.out.println("Failed");			
		}			
	}
	
	public void getRadioStreamingUrl(String categoryId) {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {						
			// The argument is the token after key 12, and whatever getStreamTrackURL returns is
			// printed as is.
			System.out.println(radio.getStreamTrackURL(categoryId));
		}                    		
	}

	public void getRadioStationState(String categoryId) {                    		
		RadioServer radio = RadioServer.getInstance(user,password);
		if (radio.login()) {									
		}                    		
	}
}

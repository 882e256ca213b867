/*
 * Pairs a Source with an entry path and delegates display text and stream opening to that source.
 */
package fontGenerator;

import java.io.InputStream;

public class SourceEntry {

	private Source source;
    	/**
    	 * Public and mutable; changing it changes what openStream reads.
    	 */
    	public String path;
    
    public SourceEntry(Source source, String path){
    	this.source=source;
    	this.path=path;
    	}
    	
    @Override
    public String toString(){
    	return source.getDisplayName(path);
    }
    
    public final InputStream openStream() {
		return source.openStream(path);
	}
}

/*
 * Describes a file upload under the uploadgrowupfilehttp command. The caller supplies only the
 * file extension name, file type and upload type. The constructor fills every other field with a
 * fixed value, including version, licence, request type and resize.
 */
package com.obdevex.kids.network.request;

/**
 * Implements HttpParams, so its command can be read through cmd().
 */
public class GrowUpFileUploadParams implements HttpParams {
  private String cmd;                  // uploadgrowupfilehttp
  private String version;              // 1.0
  private String licence;
  private String site;
  private String requesttype;          // 1
  private String resize;
  private String fileextraname;
  private String filetype;
  private String fileuptype;

  public GrowUpFileUploadParams(String fileextraname, String filetype, String fileuptype) {
    cmd = "uploadgrowupfilehttp";
    version = "1.0";
    licence = "LICENCE_PLACEHOLDER";
    // site holds an empty string rather than null.
    site = "";
    requesttype = "1";
    resize = "1.0";
    this.fileextraname = fileextraname;
    this.filetype = filetype;
    this.fileuptype = fileuptype;
  }

	@Override
	public String cmd() {
		// Returns the command name fixed in the constructor, so the value is never null.
		return cmd;
	}

}

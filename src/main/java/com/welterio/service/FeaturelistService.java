/*
 * Handles nine XML routes under /featurelist by delegating to FeaturelistDao. Each GET handler
 * builds its own DAO from the injected request URI and headers, makes one call and returns the
 * result. When an exception is caught, it returns a failure message of the same return type
 * instead. The post and formdata handlers bind the XML body differently but then share one
 * sequence: set the trimmed XML, post the container, and read back the modified rows.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.FeaturelistDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new FeaturelistDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/featurelist")
public class FeaturelistService {

	static Log logger = LogFactory.getLog(FeaturelistService.class);
	/**
	 * Injected per request. A DAO built from it receives the full URI, path parameters included,
	 * since no handler binds {id} itself.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturelistRows() {
    	// Null until the try block assigns it, then returned unchanged, so a null from the DAO
    	// reaches the runtime as-is.
    	Rows rows = null;
        try {
			rows = new FeaturelistDao(uriInfo,header).getFeaturelistRows();
		} catch (AuthenticationException ae) {
			// Authentication failures are caught first and are not logged through logger; the
			// client sees only the failure message built from their text.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturelistRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getFeaturelistForm(){
		Items items = null;
		try {
			items = new FeaturelistDao(uriInfo,header).getFeaturelistForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturelistRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturelistRecord() {
    	// Delegates to getFeaturelistRows exactly like /rows, so limiting it to a single record
    	// can only come from the DAO's use of the path in uriInfo.
    	Rows rows = null;
        try {
			rows = new FeaturelistDao(uriInfo,header).getFeaturelistRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturelistRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturelistUpdate() {
    	Rows rows = null;
        try {
			rows = new FeaturelistDao(uriInfo,header).getFeaturelistRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturelistUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturelistRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Filter input reaches the DAO only through uriInfo, for example a query string
			  // appended to /featurelist/filter.
			  rows = new FeaturelistDao(uriInfo,header).getFeaturelistByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturelistRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturelistSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturelistDao(uriInfo,header).getFeaturelistSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturelistRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturelistRowDeleted() {
    	Rows rows = null;
        try {
			// Only the URI and headers are passed; this route reads no request body.
			rows = new FeaturelistDao(uriInfo,header).getFeaturelistRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturelistRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFeaturelist(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturelistDao dao = new FeaturelistDao(info, headers);
			// trim() turns a body of two spaces followed by <row/> into <row/>. A missing field
			// gives null, and the resulting NullPointerException is not caught below.
			dao.setPostXml(body.trim());
			dao.postFeaturelistContainer();
			// Runs only if postFeaturelistContainer returns normally and reads from that same
			// instance. If the post throws, this line is skipped and a catch supplies the Rows
			// instead.
			rows = dao.getFeaturelistRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataFeaturelist(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturelistDao dao = new FeaturelistDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postFeaturelistContainer();
			rows = dao.getFeaturelistRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}

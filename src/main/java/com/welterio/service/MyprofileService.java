/*
 * Serves /myprofile over JAX-RS, passing each call to MyprofileDao and returning the DAO's Rows or
 * Items as XML. Seven GET endpoints cover the row list, the form description, a single record,
 * update, filter, summary and delete. Two POST endpoints accept the same "body" field, either
 * url-encoded or multipart. None of the GET methods declares parameters, so the {id} segment and
 * any query values reach the DAO only through the injected UriInfo. Caught failures do not become
 * HTTP errors; each becomes a failure result that TemplateUtility builds from the exception
 * message.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.MyprofileDao;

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
 * Every endpoint builds a new MyprofileDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/myprofile")
public class MyprofileService {

	/**
	 * Shared by every instance. Only the general-exception branches of the GET endpoints write to
	 * it, at info level; the other branches only print stack traces.
	 */
	static Log logger = LogFactory.getLog(MyprofileService.class);
	/**
	 * Filled in by the JAX-RS runtime for the current request. The GET endpoints pass it to the
	 * DAO, while the POST endpoints use their own injected parameters instead.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Lists rows. The DAO call is the only work, and any exception, whether from authentication or
	 * anything else, still yields a Rows object rather than an error status.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMyprofileRows() {
    	Rows rows = null;
        try {
			rows = new MyprofileDao(uriInfo,header).getMyprofileRows();
		} catch (AuthenticationException ae) {
			// An authentication failure produces a failure Rows carrying the exception message and
			// skips the info log line that the general branch writes.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is appended with no separator, so a message of "timeout" logs as "Error
			// calling getMyprofileRows()timeout".
			logger.info("Error calling getMyprofileRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items rather than Rows, so failures go through getFailedItemMessage and the response
	 * type stays the same on both paths.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getMyprofileForm(){
		Items items = null;
		try {
			items = new MyprofileDao(uriInfo,header).getMyprofileForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMyprofileRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same DAO method as /rows. The {id} segment is not bound here, so any narrowing to
	 * one record depends on what the DAO reads from uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMyprofileRecord() {
    	Rows rows = null;
        try {
			rows = new MyprofileDao(uriInfo,header).getMyprofileRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMyprofileRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Update is reached with a GET that carries no body; the only request data handed to the DAO
	 * is uriInfo and header.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMyprofileUpdate() {
    	Rows rows = null;
        try {
			rows = new MyprofileDao(uriInfo,header).getMyprofileRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMyprofileUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The filter criteria are not declared as method parameters, so the DAO must read them itself
	 * from uriInfo or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getMyprofileRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new MyprofileDao(uriInfo,header).getMyprofileByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getMyprofileRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Same shape as /rows but asks the DAO for summary rows; the {id} segment is visible only
	 * through uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getMyprofileSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new MyprofileDao(uriInfo,header).getMyprofileSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getMyprofileRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is also reached with GET. The caller sees whatever Rows the DAO returns, or a
	 * failure Rows built from the exception message.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMyprofileRowDeleted() {
    	Rows rows = null;
        try {
			rows = new MyprofileDao(uriInfo,header).getMyprofileRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMyprofileRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Reads the url-encoded form field "body" and uses the injected info and headers parameters
	 * rather than the fields. Only AuthenticationException and DaoException are caught here.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postMyprofile(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		MyprofileDao dao = new MyprofileDao(info, headers);
			// The body is trimmed before it is stored, so whitespace around the XML is dropped.
			// trim() is called directly on it, so the "body" field must be present.
			dao.setPostXml(body.trim());
			// The three calls run on one DAO instance in a fixed order: the XML is set, the
			// container is posted, then the modified row is read back from that same object.
			dao.postMyprofileContainer();
			rows = dao.getMyprofileRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Follows the same sequence as /post; it differs only in reading "body" as a multipart part
	 * through Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataMyprofile(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		MyprofileDao dao = new MyprofileDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postMyprofileContainer();
			rows = dao.getMyprofileRowModified();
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

/*
 * Serves access-key data under /accesskey. Each endpoint builds a fresh AccesskeyDao from the
 * request's UriInfo and HttpHeaders, makes one DAO call and returns the resulting Rows or Items as
 * XML. No path or query value, {id} included, is bound to a method parameter, so such values reach
 * the DAO only through that UriInfo. GET endpoints turn any exception into a TemplateUtility
 * failure message. The two POST endpoints catch only authentication and DAO errors, and they drive
 * the DAO in a fixed order: load the posted XML, post it, then read the modified row.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.AccesskeyDao;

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
 * Every endpoint builds a new AccesskeyDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/accesskey")
public class AccesskeyService {

	/**
	 * Static, so one logger serves every instance; only the non-authentication branches write to
	 * it, at info level.
	 */
	static Log logger = LogFactory.getLog(AccesskeyService.class);
	/**
	 * JAX-RS fills these two fields for the current request; the GET endpoints hand them to the
	 * DAO, while the POST endpoints use their own injected parameters.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAccesskeyRows() {
    	Rows rows = null;
        try {
			rows = new AccesskeyDao(uriInfo,header).getAccesskeyRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is appended with no separator, so a failure saying timeout logs "Error
			// calling getAccesskeyRows()timeout"; a null message appends the text null.
			logger.info("Error calling getAccesskeyRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getAccesskeyForm(){
		Items items = null;
		try {
			items = new AccesskeyDao(uriInfo,header).getAccesskeyForm();
		} catch (AuthenticationException ae) {
			// The form endpoint returns Items, so its failures use the item variant of the failure
			// message to match the declared type.
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getAccesskeyRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAccesskeyRecord() {
    	Rows rows = null;
        try {
			// Same DAO call as /rows; the {id} segment is not a parameter here and reaches the DAO
			// only inside uriInfo.
			rows = new AccesskeyDao(uriInfo,header).getAccesskeyRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getAccesskeyRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAccesskeyUpdate() {
    	Rows rows = null;
        try {
			// An update served over GET; this method passes nothing to the DAO but uriInfo and
			// header.
			rows = new AccesskeyDao(uriInfo,header).getAccesskeyRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getAccesskeyUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getAccesskeyRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new AccesskeyDao(uriInfo,header).getAccesskeyByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getAccesskeyRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getAccesskeySummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new AccesskeyDao(uriInfo,header).getAccesskeySummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getAccesskeyRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getAccesskeyRowDeleted() {
    	Rows rows = null;
        try {
			rows = new AccesskeyDao(uriInfo,header).getAccesskeyRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getAccesskeyRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postAccesskey(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		AccesskeyDao dao = new AccesskeyDao(info, headers);
			// The posted XML is trimmed and set first, then posted, then the modified row is read.
			// A missing body field leaves body null, and trim then throws a NullPointerException.
			dao.setPostXml(body.trim());
			dao.postAccesskeyContainer();
			rows = dao.getAccesskeyRowModified();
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
    public Rows postFormDataAccesskey(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		AccesskeyDao dao = new AccesskeyDao(info, headers);
			// Same sequence as /post, but the body comes from the multipart part named body
			// through Jersey's FormDataParam.
			dao.setPostXml(body.trim());
			dao.postAccesskeyContainer();
			rows = dao.getAccesskeyRowModified();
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

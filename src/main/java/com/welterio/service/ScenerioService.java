/*
 * Serves the /scenerio resource as XML over REST. Each GET handler builds a fresh ScenerioDao from
 * the request's UriInfo and HttpHeaders, makes one DAO call and returns its Rows or Items. The two
 * POST handlers differ only in content type: both hand a trimmed body string to a DAO, have it
 * post the container, then read back the modified rows. In the GET handlers any exception becomes
 * a failure payload of the return type through TemplateUtility, so a failed call still answers
 * with an XML body instead of an error status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ScenerioDao;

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
 * Every endpoint builds a new ScenerioDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/scenerio")
public class ScenerioService {

	static Log logger = LogFactory.getLog(ScenerioService.class);
	/**
	 * JAX-RS injects this for the current request and it goes into every DAO built below. No
	 * handler binds the {id} path segment as a parameter, so the DAO sees it only inside this
	 * object.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getScenerioRows() {
    	Rows rows = null;
        try {
			// The DAO is built inside the try, so an exception from the constructor takes the same
			// failure path as one from the query.
			rows = new ScenerioDao(uriInfo,header).getScenerioRows();
		} catch (AuthenticationException ae) {
			// This is caught ahead of the general clause, so authentication failures skip the info
			// log and only print a stack trace. Their message text becomes the failure Rows.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is appended with no separator: a message of "timeout" logs "Error
			// calling getScenerioRows()timeout", and a null message ends in "null".
			logger.info("Error calling getScenerioRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getScenerioForm(){
		Items items = null;
		try {
			items = new ScenerioDao(uriInfo,header).getScenerioForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getScenerioRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Makes the same DAO call as /rows. The handler itself does nothing with {id}.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getScenerioRecord() {
    	Rows rows = null;
        try {
			rows = new ScenerioDao(uriInfo,header).getScenerioRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getScenerioRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getScenerioUpdate() {
    	Rows rows = null;
        try {
			rows = new ScenerioDao(uriInfo,header).getScenerioRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getScenerioUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Binds no query parameters itself; any filter values on the request reach getScenerioByFilter
	 * only through the injected uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getScenerioRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ScenerioDao(uriInfo,header).getScenerioByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getScenerioRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getScenerioSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ScenerioDao(uriInfo,header).getScenerioSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getScenerioRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getScenerioRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ScenerioDao(uriInfo,header).getScenerioRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getScenerioRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Unlike the GET handlers, this catches only AuthenticationException and DaoException. Any
	 * other runtime exception leaves the method and is handled by the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postScenerio(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ScenerioDao dao = new ScenerioDao(info, headers);
			// A request without a body field leaves body null, so trim throws
			// NullPointerException, which the catch clauses below do not cover.
			dao.setPostXml(body.trim());
			// These calls must run on this one dao instance: the XML set above is held by the
			// instance, and the modified rows are read back only after the post.
			dao.postScenerioContainer();
			rows = dao.getScenerioRowModified();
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
	 * Multipart twin of /post. Jersey's FormDataParam binds the body part, and the rest of the
	 * flow matches.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataScenerio(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ScenerioDao dao = new ScenerioDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postScenerioContainer();
			rows = dao.getScenerioRowModified();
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

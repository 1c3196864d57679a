/*
 * Maps the URLs under /subscription onto SubscriptionDao calls and sends back the resulting Rows,
 * or Items for the form, as XML. GET handlers build their DAO from the injected uriInfo and header
 * fields. The POST handlers build it from context parameters of their own, push the client's body
 * through it, then read rows back. The only class-level state is those injected objects and a
 * static logger. When a DAO call throws an exception that a handler catches, the handler still
 * returns normally, carrying a failure payload built from the exception message.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.SubscriptionDao;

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
 * Every endpoint builds a new SubscriptionDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/subscription")
public class SubscriptionService {

	/**
	 * Static, so all instances write to one log. The POST handlers and the authentication clauses
	 * never use it, so those failures leave only a stack trace on standard error.
	 */
	static Log logger = LogFactory.getLog(SubscriptionService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Catch order matters because the first matching clause wins. Authentication failures take the
	 * first branch and skip the info log. Anything else is logged as Error calling
	 * getSubscriptionRows() followed directly by the message, with no separator, and then turned
	 * into the same kind of failure Rows.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSubscriptionRows() {
    	Rows rows = null;
        try {
			rows = new SubscriptionDao(uriInfo,header).getSubscriptionRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSubscriptionRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form handler answers with Items, so its error branches call getFailedItemMessage rather
	 * than getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getSubscriptionForm(){
		Items items = null;
		try {
			items = new SubscriptionDao(uriInfo,header).getSubscriptionForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSubscriptionRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Reuses getSubscriptionRows, the call behind /rows. The {id} segment is not bound to a
	 * parameter, so it is present only in the URI held by uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSubscriptionRecord() {
    	Rows rows = null;
        try {
			rows = new SubscriptionDao(uriInfo,header).getSubscriptionRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSubscriptionRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * getSubscriptionRowUpdated receives nothing but uriInfo and header. Whatever it reports, or a
	 * failure Rows, becomes the GET response.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSubscriptionUpdate() {
    	Rows rows = null;
        try {
			rows = new SubscriptionDao(uriInfo,header).getSubscriptionRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSubscriptionUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The filter handler passes nothing beyond uriInfo and header, so any filter values in the
	 * query string reach getSubscriptionByFilter only through uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSubscriptionRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SubscriptionDao(uriInfo,header).getSubscriptionByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSubscriptionRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Declares no parameters. getSubscriptionSummaryRows receives only the request context, so the
	 * {id} from the path travels inside uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getSubscriptionSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new SubscriptionDao(uriInfo,header).getSubscriptionSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getSubscriptionRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getSubscriptionRowDeleted() {
    	Rows rows = null;
        try {
			rows = new SubscriptionDao(uriInfo,header).getSubscriptionRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getSubscriptionRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Runs three calls in a fixed order on one DAO instance: the trimmed body is set before
	 * postSubscriptionContainer runs, and getSubscriptionRowModified is read after it. A request
	 * without the body field makes body null, and body.trim() then raises NullPointerException.
	 * That is not one of the two caught types, so it leaves the method, as any other unchecked
	 * exception from the DAO would.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postSubscription(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		SubscriptionDao dao = new SubscriptionDao(info, headers);
			// Surrounding whitespace is removed first, so a body of a newline followed by <x/>
			// arrives at the DAO as <x/>.
			dao.setPostXml(body.trim());
			dao.postSubscriptionContainer();
			rows = dao.getSubscriptionRowModified();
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
	 * Differs from postSubscription only in binding body from a multipart/form-data part with
	 * Jersey's FormDataParam. The steps, the trim and the two caught exception types are the same.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataSubscription(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		SubscriptionDao dao = new SubscriptionDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postSubscriptionContainer();
			rows = dao.getSubscriptionRowModified();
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

/*
 * Serves nine XML endpoints under /epictestcount. Each delegates to one EpictestcountDao operation
 * or, for the POST routes, to a fixed sequence of three. Every handler creates its own DAO from
 * the current request's URI and headers, so no DAO is reused between calls. A caught exception is
 * converted into a failure message of the handler's own return type, and that message is returned
 * in place of the DAO result.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.EpictestcountDao;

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
 * Every endpoint builds a new EpictestcountDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/epictestcount")
public class EpictestcountService {

	/**
	 * Static, so one logger serves every instance. Only the general-exception branches of the GET
	 * handlers write to it; authentication failures and the POST handlers print stack traces
	 * instead.
	 */
	static Log logger = LogFactory.getLog(EpictestcountService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getEpictestcountRows() {
    	// Starts null and is reassigned on every caught or normal path. It ends up as either the
    	// DAO result, passed through unchanged even if null, or the failure message.
    	Rows rows = null;
        try {
			rows = new EpictestcountDao(uriInfo,header).getEpictestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getEpictestcountRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getEpictestcountForm(){
		Items items = null;
		try {
			items = new EpictestcountDao(uriInfo,header).getEpictestcountForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getEpictestcountRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Same body as getEpictestcountRows; only the route differs. The {id} value is visible to the
	 * DAO through uriInfo alone.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getEpictestcountRecord() {
    	Rows rows = null;
        try {
			rows = new EpictestcountDao(uriInfo,header).getEpictestcountRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getEpictestcountRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No request body is read on this GET route; the DAO receives only the URI and headers.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getEpictestcountUpdate() {
    	Rows rows = null;
        try {
			rows = new EpictestcountDao(uriInfo,header).getEpictestcountRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getEpictestcountUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getEpictestcountRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new EpictestcountDao(uriInfo,header).getEpictestcountByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getEpictestcountRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * As on the other {id} routes, the id is not a method parameter and travels inside uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getEpictestcountSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new EpictestcountDao(uriInfo,header).getEpictestcountSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getEpictestcountRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getEpictestcountRowDeleted() {
    	Rows rows = null;
        try {
			rows = new EpictestcountDao(uriInfo,header).getEpictestcountRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getEpictestcountRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postEpictestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		// Plain form post with the XML in the body field. Context comes in as method parameters,
		// which carry the same request as the injected fields.
		Rows rows = null;
    	try {
    		EpictestcountDao dao = new EpictestcountDao(info, headers);
			// An absent body field gives a null body, and trim() then throws a
			// NullPointerException that neither catch below handles.
			dao.setPostXml(body.trim());
			// Takes no arguments, so the XML it works on can only be what setPostXml gave this
			// same instance just before.
			dao.postEpictestcountContainer();
			rows = dao.getEpictestcountRowModified();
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
	 * Multipart/form-data twin of /post that reads the body part through Jersey's FormDataParam.
	 * Everything after parameter binding matches postEpictestcount.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataEpictestcount(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		EpictestcountDao dao = new EpictestcountDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postEpictestcountContainer();
			rows = dao.getEpictestcountRowModified();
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

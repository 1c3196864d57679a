/*
 * Handles Mybug records under /mybug. Each endpoint builds a MybugDao from the request's UriInfo
 * and HttpHeaders and makes a single call. The GET paths return rows, the form, a record, or the
 * outcome of update, filter, summary and delete calls. The POST paths send the trimmed body XML
 * through the DAO and return the modified rows. Caught exceptions produce a TemplateUtility
 * failure Rows or Items holding the exception message instead of the normal result.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.MybugDao;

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
 * Every endpoint builds a new MybugDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/mybug")
public class MybugService {

	/**
	 * Static and shared across instances. The catch-all Exception branches are its only writers.
	 */
	static Log logger = LogFactory.getLog(MybugService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Authentication failures return the failure Rows with only a stack trace on standard error.
	 * Other exceptions are also logged at info level with their message.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMybugRows() {
    	Rows rows = null;
        try {
			rows = new MybugDao(uriInfo,header).getMybugRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMybugRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Because the result type is Items, errors are wrapped with getFailedItemMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getMybugForm(){
		Items items = null;
		try {
			items = new MybugDao(uriInfo,header).getMybugForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMybugRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * This calls getMybugRows just as /rows does, without binding the {id} segment. Telling
	 * records apart is left to how the DAO reads uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMybugRecord() {
    	Rows rows = null;
        try {
			rows = new MybugDao(uriInfo,header).getMybugRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMybugRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * This GET goes to getMybugRowUpdated, and the id reaches the DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMybugUpdate() {
    	Rows rows = null;
        try {
			rows = new MybugDao(uriInfo,header).getMybugRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMybugUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The method has no filter parameters of its own, so getMybugByFilter takes its criteria from
	 * uriInfo or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getMybugRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new MybugDao(uriInfo,header).getMybugByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getMybugRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * The summary call receives {id} only as part of uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getMybugSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new MybugDao(uriInfo,header).getMybugSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getMybugRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is triggered by a GET on /{id}/delete, using the id carried in uriInfo.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getMybugRowDeleted() {
    	Rows rows = null;
        try {
			rows = new MybugDao(uriInfo,header).getMybugRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getMybugRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Request context comes in as method parameters rather than the fields. Only
	 * AuthenticationException and DaoException are handled. An absent body field makes body null,
	 * and the NullPointerException from trim propagates to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postMybug(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		MybugDao dao = new MybugDao(info, headers);
			// On this one DAO, the trimmed XML is stored first, then posted, then the modified
			// rows are read back.
			dao.setPostXml(body.trim());
			dao.postMybugContainer();
			rows = dao.getMybugRowModified();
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
	 * The same flow as postMybug, consuming multipart/form-data through Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataMybug(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		MybugDao dao = new MybugDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postMybugContainer();
			rows = dao.getMybugRowModified();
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

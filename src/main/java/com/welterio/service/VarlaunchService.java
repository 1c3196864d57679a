/*
 * Provides XML REST access under /varlaunch to rows, filtered rows, summaries, a form definition,
 * single records, updates, deletes and posted changes. Each handler makes a fresh VarlaunchDao
 * from the current UriInfo and HttpHeaders and returns the Rows or Items of one DAO call. Posts
 * instead call setPostXml, postVarlaunchContainer and then getVarlaunchRowModified on one
 * instance. Beyond the static logger nothing persists between requests. Caught exceptions are
 * converted by TemplateUtility into failure objects of the handler's return type, so errors still
 * arrive as XML of the expected shape.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.VarlaunchDao;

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
 * Every endpoint builds a new VarlaunchDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/varlaunch")
public class VarlaunchService {

	/**
	 * Class-wide logger used only in the catch-all branches, at info level.
	 */
	static Log logger = LogFactory.getLog(VarlaunchService.class);
	/**
	 * Injected for the current request. The GET handlers pass it to the DAO, which is the only way
	 * path segments and query parameters reach it.
	 */
	@Context	UriInfo uriInfo;
	/**
	 * The current request's headers, always given to the DAO together with uriInfo.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarlaunchRows() {
    	Rows rows = null;
        try {
			// A fresh DAO per request, created inside the try so construction errors are handled
			// too.
			rows = new VarlaunchDao(uriInfo,header).getVarlaunchRows();
		} catch (AuthenticationException ae) {
			// Authentication errors are answered with a failure Rows, without a logger entry.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Everything else, runtime exceptions included, is logged and converted, so DAO errors
			// never escape this method.
			logger.info("Error calling getVarlaunchRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getVarlaunchForm(){
		Items items = null;
		try {
			// Item-typed endpoint, so both branches produce their failure through
			// getFailedItemMessage.
			items = new VarlaunchDao(uriInfo,header).getVarlaunchForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarlaunchRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarlaunchRecord() {
    	Rows rows = null;
        try {
			// Same DAO call as /rows. The handler reads no id; {id} is available to the DAO only
			// inside uriInfo.
			rows = new VarlaunchDao(uriInfo,header).getVarlaunchRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarlaunchRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarlaunchUpdate() {
    	Rows rows = null;
        try {
			// A GET that updates; with no body read, the change can only come from the URI and
			// headers.
			rows = new VarlaunchDao(uriInfo,header).getVarlaunchRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarlaunchUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getVarlaunchRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Filter criteria reach the DAO only through uriInfo, since the method takes no
			  // arguments.
			  rows = new VarlaunchDao(uriInfo,header).getVarlaunchByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getVarlaunchRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getVarlaunchSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // Summary rows for an {id}, carried to the DAO in uriInfo.
			  rows = new VarlaunchDao(uriInfo,header).getVarlaunchSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getVarlaunchRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarlaunchRowDeleted() {
    	Rows rows = null;
        try {
			// Deletion over GET; the DAO selects the target from uriInfo.
			rows = new VarlaunchDao(uriInfo,header).getVarlaunchRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarlaunchRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postVarlaunch(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		VarlaunchDao dao = new VarlaunchDao(info, headers);
			// Surrounding whitespace is trimmed before the DAO gets the XML. A null body, from a
			// missing field, makes trim() throw a NullPointerException that neither catch handles.
			dao.setPostXml(body.trim());
			// Runs on the instance that just received the XML, and before its modified rows are
			// read back.
			dao.postVarlaunchContainer();
			rows = dao.getVarlaunchRowModified();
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
	 * Multipart twin of /post; body is read from the form-data part named body and handled the
	 * same way.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataVarlaunch(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		VarlaunchDao dao = new VarlaunchDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postVarlaunchContainer();
			rows = dao.getVarlaunchRowModified();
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
